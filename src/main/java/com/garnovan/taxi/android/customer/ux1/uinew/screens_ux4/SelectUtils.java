/*
 * Maps a pack's selectMode to a short label for the screen's debug prefix. Mode 17203 gives
 * fav_create or fav_update depending on whether initialLab is null, and any unlisted mode throws
 * RuntimeException.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;

public class SelectUtils {

	public static String getDebugSuffix(InternalManagePOIPack inreqpack) {
		String selectModeNamePart;
		switch (inreqpack.selectMode) {
		case 17203:
			if (inreqpack.initialLab == null) {
				selectModeNamePart = "fav_create";
			} else {
				selectModeNamePart = "fav_update";
			}
			break;
		case 17221:
			selectModeNamePart = "start";
			break;
		case 17223:
			selectModeNamePart = "start_update";
			break;
		case 17222:
			selectModeNamePart = "end";
			break;
		case 17224:
			selectModeNamePart = "end_update";
			break;
		case 17207:
			selectModeNamePart = "shortcut";
			break;
		default:
			throw new RuntimeException("unexpected selectMode [" + inreqpack.selectMode + "]");
		}
		return selectModeNamePart;
	}
}
