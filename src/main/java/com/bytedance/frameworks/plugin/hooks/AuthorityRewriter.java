/*
 * Redirects content provider calls aimed at one authority to a stub authority, carrying the real
 * authority along. One Uri handler serves query, getType, insert, bulkInsert, delete, update,
 * openFile and openAssetFile, and a Bundle handler serves call. Both handlers read the two static
 * authorities that the constructor writes, so an instance must be built before they act.
 */
package com.bytedance.frameworks.plugin.hooks;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class AuthorityRewriter extends PluginHook {

	/**
	 * Static, so each new instance overwrites the values that both handlers see.
	 */
	private static String stubAuthority;

	private static String targetAuthority;

	static {
		UriAuthorityHandler uriHandler = new UriAuthorityHandler();
		sharedMethodHandlers.put("query", uriHandler);
		sharedMethodHandlers.put("getType", uriHandler);
		sharedMethodHandlers.put("insert", uriHandler);
		sharedMethodHandlers.put("bulkInsert", uriHandler);
		sharedMethodHandlers.put("delete", uriHandler);
		sharedMethodHandlers.put("update", uriHandler);
		sharedMethodHandlers.put("openFile", uriHandler);
		sharedMethodHandlers.put("openAssetFile", uriHandler);
		sharedMethodHandlers.put("call", new BundleAuthorityHandler());
	}

	public AuthorityRewriter(String stubAuthority, String targetAuthority) {
		AuthorityRewriter.stubAuthority = stubAuthority;
		AuthorityRewriter.targetAuthority = targetAuthority;
	}

	@Override
	public void install() {
		// 不需要进行安装
	}

	static class BundleAuthorityHandler extends BaseMethodHook {
		@Override
		public Object invoke(Object receiver, Method method, Object[] args) {
			// Only calls with at least four arguments are changed. The fourth slot is replaced by
			// a Bundle holding both authorities; it is a fresh Bundle when the slot held null or a
			// non-Bundle. Returns null without calling super.
			if (args != null && args.length > 3) {
				Bundle bundle;
				if (args[3] != null && args[3] instanceof Bundle) {
					bundle = (Bundle) args[3];
				} else {
					bundle = new Bundle();
				}
				bundle.putString("stub_authority", stubAuthority);
				bundle.putString("target_authority", targetAuthority);
				args[3] = bundle;
			}
			return null;
		}
	}

	static class UriAuthorityHandler extends BaseMethodHook {
		@Override
		public Object invoke(Object receiver, Method method, Object[] args) {
			Uri uri = null;
			int uriIndex = 0;
			// Only the first Uri argument is considered, and uriIndex is used only once one is
			// found.
			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					if (args[i] != null && args[i] instanceof Uri) {
						uriIndex = i;
						uri = (Uri) args[i];
						break;
					}
				}
			}
			if (uri != null && TextUtils.equals(targetAuthority, uri.getAuthority())) {
				Uri.Builder builder = new Uri.Builder();
				builder.scheme(uri.getScheme());
				builder.authority(stubAuthority);
				builder.encodedPath(uri.getEncodedPath());
				builder.encodedQuery(uri.getEncodedQuery());
				builder.appendQueryParameter("target_authority", targetAuthority);
				builder.encodedFragment(uri.getEncodedFragment());
				args[uriIndex] = builder.build();
			}
			return null;
		}
	}
}
