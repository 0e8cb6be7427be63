/*
 * Declares a parameter type that adds no fields to BaseParams.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

public class LogoutParams extends BaseParams {
}
