/*
 * Overrides three BaseWebView getters to give the server patterns view id, its own layout and a
 * forms path.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import web.BaseWebView;

import org.welrivel.sport.scoring.referee.R;

public class ServerPatterns extends BaseWebView {
	
    @Override
    public final int getViewId() {
        return R.id.server_patterns;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.server_patterns;
    }

	/**
	 * Unlike the forms referee view's URL, this path adds no session query parameter.
	 */
	@Override
	public final String getUrl() {
       return "/forms";
    }

}
