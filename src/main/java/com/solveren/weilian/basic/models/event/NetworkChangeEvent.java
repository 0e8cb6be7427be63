package com.solveren.weilian.basic.models.event;

/**
 * Posted on every connectivity change; carries no data.
 */
public class NetworkChangeEvent {
}
