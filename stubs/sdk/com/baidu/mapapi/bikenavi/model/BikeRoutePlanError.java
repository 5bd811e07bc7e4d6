package com.baidu.mapapi.bikenavi.model;

/**
 * Stand-in for the Baidu bike navigation route plan errors (the stand-in's plans don't fail).
 */
public enum BikeRoutePlanError {
}
