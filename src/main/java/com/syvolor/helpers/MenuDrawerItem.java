package com.syvolor.helpers;

/**
 * A plain row of the parent's drawer (subscription, log out), with an optional badge.
 */
public class MenuDrawerItem extends MyCustomDrawerItem<MenuDrawerItem> {
}
