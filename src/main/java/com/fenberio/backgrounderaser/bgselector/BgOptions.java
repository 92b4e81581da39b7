package com.fenberio.backgrounderaser.bgselector;

/**
 * Holds option enums; BgSelectorAdapter switches on Category to pick which listener call a tap
 * makes.
 */
public class BgOptions {
    public enum Category {
        BGS
    }
}
