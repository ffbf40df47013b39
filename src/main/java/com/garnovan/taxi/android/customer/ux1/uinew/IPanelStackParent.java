package com.garnovan.taxi.android.customer.ux1.uinew;

/**
 * Marks a screen that hosts the panel stack.
 */
public interface IPanelStackParent {
}
