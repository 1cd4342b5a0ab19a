package com.syvolor.helpers;

/**
 * A child's row in the parent's drawer, with the state of the child's devices.
 */
public class ChildDrawerItem extends MyAbstractBadgeableDrawerItem<ChildDrawerItem> {
}
