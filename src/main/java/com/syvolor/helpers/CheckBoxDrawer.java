/*
 * Concrete drawer item that binds the self type of the abstract checkbox item.
 */
package com.syvolor.helpers;

public class CheckBoxDrawer extends AbstractSwitchableDrawerSchool<CheckBoxDrawer> {
}
