/*
 * Overrides three BaseWebView getters to give the server help view id, its own layout and a help
 * path.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import web.BaseWebView;

import org.welrivel.sport.scoring.referee.R;

public class ServerHelp extends BaseWebView {
	
    @Override
    public final int getViewId() {
        return R.id.server_help;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.server_help;
    }

	/**
	 * The path is a fixed relative path with no host or query part.
	 */
	@Override
	public final String getUrl() {
       return "/help";
    }

}
