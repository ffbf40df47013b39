/*
 * Resolves a place name through two helpers in fixed order, first the Solr one and then the
 * platform Geocoder one, giving each a fresh bean built from the same request. Unless an injected
 * error aborts first, both always run. One helper bean is then chosen, its status and resolved
 * info are copied to the caller's bean, and the addresses of all helper beans are merged into it.
 * The final status is set in finally. Debug flags can add random delays and errors before any
 * helper runs.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.garnovan.core.lib.LocAddressBean;

public class AddressToLocCombinedResolveHelper implements IResolveHelper {

	/** number of resolve calls */
	public static int counter = 0;

	private List<IResolveHelper> helpers = new ArrayList<IResolveHelper>();

	public AddressToLocCombinedResolveHelper() {
		helpers.add(new AddressToLocSolrResolveHelper());
		helpers.add(new AddressToLocAndroidServiceResolveHelper());
	}

	@Override
	public void resolveLab(LocAddressBeanImpl lab) {
		counter++;
		int resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER1;
		try {

			injectDelaysOrErrors();

			if (DevConstants.debugGeoRequests) {
				L.log("    [resolve req] lab: " + lab.getLocationName());
			}

			List<LocAddressBeanImpl> labList = new ArrayList<LocAddressBeanImpl>();
			for (int i = 0; i < helpers.size(); i++) {
				// Separate beans stop one helper's status and results from overwriting another's
				// before the choice is made.
				LocAddressBeanImpl helperlab = new LocAddressBeanImpl(lab.lar);
				labList.add(helperlab);
				helpers.get(i).resolveLab(helperlab);

				if (DevConstants.debugGeoRequests) {
					L.log("    [resolve req] donex[" + i + "] => " + helperlab + " / " + helperlab.getDebugString());
				}
				if (DevConstants.debugGeoResults) {
					L.log("[" + helperlab.getResolveStatus() + "] helperlab.getDebugStringNoDashes(): " + helperlab.getDebugStringNoDashes());
				}
			}

			// priority:
			// 1. first helper done with results
			// 2. last helper done without results
			// 3. the first helper's lab
			LocAddressBeanImpl labToUse = null; // done with results
			LocAddressBeanImpl labToUse2 = null; // done
			// Example: Solr finishes with zero results and the Geocoder fails, so the Solr bean is
			// used through labToUse2. If both fail, the Solr bean at index 0 is used with its
			// error status.
			for (int i = 0; i < labList.size(); i++) {
				LocAddressBeanImpl currentLab = labList.get(i);
				if ((currentLab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) && (currentLab.getNumberOfResults() > 0)) {
					labToUse = currentLab;
					break;
				}
				if (currentLab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) {
					labToUse2 = currentLab;
				}
			}
			if (labToUse == null) {
				labToUse = labToUse2;
			}
			if (labToUse == null) {
				labToUse = labList.get(0);
			}

			resolveStatusIfCatched = labToUse.getResolveStatus();
			lab.copyResolvedInfo(labToUse);
			lab.mergeAllAddresses(labList);

			lab.setDebugInfo("[" + "N/A" + "]");
		}
		catch (Throwable x) {
			// Injected errors carry "dummydummy" in the message and are logged only while
			// addGeoOperationsErrors is set; any other failure is logged with its stack trace.
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER4;
			String msg = x.getMessage() + "";
			if (msg.indexOf("dummydummy") != -1) {
				if (DevConstants.addGeoOperationsErrors) {
					L.warn("dummydummy in AddressToLocCombinedHelper.resolveAddressToLoc");
				}
			}
			else {
				L.warn("Throwable in AddressToLocCombinedHelper.resolveAddressToLoc", x);
			}
		}
		finally {
			lab.setResolveStatus(resolveStatusIfCatched);
		}
	}
	
	private void injectDelaysOrErrors() throws Exception {

		if (DevConstants.addGeoOperationsDelays) {
			// Sleeps 1000 plus UC.randomInt(1500) before resolving, but only while
			// addGeoOperationsDelays is set.
			UC.sleep(1000 + UC.randomInt(1500));
		}
		if (DevConstants.addGeoOperationsErrors) {
			if (UC.randomInt(2) == 0) {
				throw new IOException("dummydummy");
			}
		}
	}

}
