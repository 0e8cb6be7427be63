package com.solveren.weilian.plugins.av.event;

/**
 * AVRegister 
 * AVInit时调用
 */
public class AVRegister { }
