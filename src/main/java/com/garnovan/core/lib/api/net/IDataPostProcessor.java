package com.garnovan.core.lib.api.net;

public interface IDataPostProcessor
{
	/** Called with the received response in pack.r, to turn it into the caller's result. */
	void dataPostProcess(CommonRequestPack pack);
}
