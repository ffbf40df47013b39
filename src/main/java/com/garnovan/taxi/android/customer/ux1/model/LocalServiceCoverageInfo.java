/*
 * Holds the result of a service-coverage lookup for one location: the processes available there,
 * each with its area services. The full constructor indexes every process by process id and every
 * service by service id in two hash maps, and all lookups go through those maps. The two-argument
 * constructor leaves both maps empty, so every lookup on such an instance misses. The creation
 * time comes from SystemClock.elapsedRealtime, so it counts from boot and does not move with
 * wall-clock changes.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.ILocalServiceCoverageInfo;
import com.garnovan.core.lib.utils.L;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LocalServiceCoverageInfo implements ILocalServiceCoverageInfo {

    private final long createRealtime;

    private final double latitude;
    private final double longitude;

    private final LocalProcessInfo[] processes;

    private Map<Integer, LocalProcessInfo> processesMap = new HashMap<>();
    /**
     * Filled only by the full constructor; if a service id appears under more than one process,
     * the entry indexed last wins.
     */
    private Map<Integer, LocalAreaServiceInfo> servicesMap = new HashMap<>();

    /**
     * Last service id reported by getService, so repeated misses for the same id are logged once;
     * the starting value of -100 cannot equal any positive id.
     */
    int lastErrorGetServiceId = -100;

    public LocalServiceCoverageInfo(double latitude, double longitude, LocalProcessInfo[] processes) {
        this.createRealtime = SystemClock.elapsedRealtime();
        this.latitude = latitude;
        this.longitude = longitude;
        this.processes = processes;
        for (int i = 0; i < this.processes.length; i++) {
            processesMap.put(this.processes[i].getProcessId(), this.processes[i]);
            LocalAreaServiceInfo[] localServices = this.processes[i].getLocalServices();
            for (int j = 0; j < localServices.length; j++) {
                servicesMap.put(localServices[j].getServiceId(), localServices[j]);
            }
        }
    }

    public LocalServiceCoverageInfo(double latitude, double longitude) {
        this.createRealtime = SystemClock.elapsedRealtime();
        this.latitude = latitude;
        this.longitude = longitude;
        this.processes = new LocalProcessInfo[0];
    }

    public long getCreateRealtime() {
        return createRealtime;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public LocalProcessInfo[] getProcesses() {
        return this.processes;
    }

    /**
     * True when there are no processes or when process 1 has no services; the null check covers a
     * process whose service array is null.
     */
    public boolean isOutOfTaxiService() {
        if (this.processes.length == 0) {
            return true;
        }
        LocalAreaServiceInfo[] svcs = this.getAreaServicesForProcess(1);
        if ((svcs == null) || (svcs.length == 0)) {
            return true;
        }
        return false;
    }

    public Collection<LocalAreaServiceInfo> getAllServices() {
        return servicesMap.values();
    }

    /**
     * Returns -1 for an unknown process id.
     */
    public int getAreaIdForProcessId(int processId) {
        LocalProcessInfo entry = processesMap.get(processId);
        if (entry == null) {
            return -1;
        } else {
            return entry.getCityAreaId();
        }
    }

    public String getCityDebugInfoForProcess(int processId) {
        LocalProcessInfo entry = processesMap.get(processId);
        if (entry == null) {
            return "[<null>]";
        }

        String ret = "[city: " + entry.getCityAreaId() + " / " + entry.getCityAreaName();
        return ret + "]";
    }

    public String getAreaServicesDebugInfoForProcess(int processId) {
        LocalProcessInfo entry = processesMap.get(processId);
        if (entry == null) {
            return "[<null>]";
        }
        LocalAreaServiceInfo[] svcs = entry.getLocalServices();
        String ret = "[" + processId + " => ";
        if (svcs == null) {
            ret += "<null>";
        } else {
            for (int idx = 0; idx < svcs.length; ++idx) {
                if (idx > 0) {ret += ", ";}
                ret += svcs[idx].getServiceId();
            }
        }
        return ret + "]";
    }

    /**
     * An unknown process id gives a new empty array; for a known process its own array is returned
     * as is.
     */
    public LocalAreaServiceInfo[] getAreaServicesForProcess(int processId) {
        LocalProcessInfo entry = processesMap.get(processId);
        if (entry != null) {
            return entry.getLocalServices();
        } else {
            return new LocalAreaServiceInfo[0];
        }
    }

    /**
     * May return null. Misses for ids at or below zero log nothing. For a positive id, the
     * warnings (a stack trace via new Throwable, map sizes, location and every known service) are
     * written only when the id differs from the last one missed. So misses of 5, 7, 5 all log, but
     * 5 then 5 logs once.
     */
    public LocalAreaServiceInfo getService(int serviceId) {
        LocalAreaServiceInfo ret = servicesMap.get(serviceId);
        if (ret == null && serviceId > 0) {
            if (lastErrorGetServiceId != serviceId) {
                lastErrorGetServiceId = serviceId;
                L.warn("   ** [getService] [1] - no service for id [" + serviceId + "]", new Throwable());
                L.warn("   ** [getService] [2] - servicesMap.size: " + servicesMap.size() + ", processesMap.size: " + processesMap.size());
                L.warn("   ** [getService] [3] - location [" + latitude + " " + longitude + "]");
                Collection<LocalAreaServiceInfo> collection = getAllServices();
                for (LocalAreaServiceInfo service : collection) {
                    L.warn("   ** [getService] [4] - service [" + service.getServiceId() + " / " + service.getServiceName() + "]");
                }
            }
        }
        return ret;
    }

    /**
     * Writes one bracketed group per process in array order, listing each service's visual name,
     * or " <no services>" when the array is null or empty.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < this.processes.length; i++) {
            LocalProcessInfo lpi = processes[i];
            b.append("[id: " + lpi.getProcessId());
            LocalAreaServiceInfo[] services = lpi.getLocalServices();
            if (services == null || services.length == 0) {
                b.append(" <no services>");
            } else {
                for (int j = 0; j < services.length; j++) {
                    b.append(" <name: " + services[j].getServiceVisualName() + "> ");
                }
            }
            b.append("]");
        }
        return b.toString();
    }

}
