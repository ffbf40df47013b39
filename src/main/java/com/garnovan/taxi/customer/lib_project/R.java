package com.garnovan.taxi.customer.lib_project;

public final class R
{
    private R()
    {
    }
}
