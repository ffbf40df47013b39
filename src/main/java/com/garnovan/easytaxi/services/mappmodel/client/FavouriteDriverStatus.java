/*
 * Holds two counters, favouriteCount and blacklistCount, in a mutable bean with getters, setters
 * and a toString for logging.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class FavouriteDriverStatus {

	/**
	 * Both counts start at zero with the no-argument constructor; the two-argument constructor
	 * overwrites them with no range check, so negative values are kept as given.
	 */
	private int favouriteCount = 0;
	private int blacklistCount = 0;

	public FavouriteDriverStatus() {
	}

	public FavouriteDriverStatus(int favouriteCount, int blacklistCount) {
		this.favouriteCount = favouriteCount;
		this.blacklistCount = blacklistCount;
	}

	public int getBlacklistCount() {
		return blacklistCount;
	}

	public int getFavouriteCount() {
		return favouriteCount;
	}

	public void setBlacklistCount(int blacklistCount) {
		this.blacklistCount = blacklistCount;
	}

	public void setFavouriteCount(int favouriteCount) {
		this.favouriteCount = favouriteCount;
	}

	@Override
	public String toString() {
		return "FavouriteDriverStatus [favouriteCount=" + favouriteCount
				+ ", blacklistCount=" + blacklistCount + "]";
	}

}
