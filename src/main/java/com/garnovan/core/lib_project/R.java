package com.garnovan.core.lib_project;

public final class R {
	private R() { }
}
