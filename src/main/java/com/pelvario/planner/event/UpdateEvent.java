package com.pelvario.planner.event;

/**
 * 包升级
 */
public class UpdateEvent {
}
