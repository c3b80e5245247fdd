/*
 * Overrides three BaseWebView getters to give the forms view id, the main layout and a forms page
 * path.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import web.BaseWebView;

import org.welrivel.sport.scoring.referee.R;

import app.AppState;

public class FormsRefereeWebView extends BaseWebView {

    @Override
    public final int getViewId() {
        return R.id.formsView;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main;
    }

	/**
	 * The query parameter named session carries the server id from the current session's
	 * configuration.
	 */
	@Override
	public final String getUrl() {
       // AppState.session must be non-null here, or building this URL throws
       // NullPointerException.
       return "/forms/index.html?session="+ AppState.session.configuration.serverId;
    }


}
