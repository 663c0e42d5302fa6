package com.zenvelio.sdk.listener;

public interface IBrowserListener {

	void onClickBrowserClose();
}
