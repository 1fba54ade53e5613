/*
 * Request value made of a method name and a Parameter that holds an app id, an optional action and
 * a list of product ids; both are built only through the static factories, and the product list,
 * though a final field, can still be changed.
 */
package com.zalrovik.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter p) {
		this.method = method;
		this.param = p;
	}

	public static CommandRequest makeRequest(String method, Parameter p) {
		return new CommandRequest(method, p);
	}

	static public class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<String>();
		
		private Parameter(String appid, String action, String... pid) {
			this.appid = appid;
			this.action = action;
			// A null array, such as (String[]) null, leaves the list empty instead of throwing.
			if(pid != null)
				for (final String param : pid) {
					product_id.add(param);
				}
		}
		private Parameter(String appid, String... pid) {
			this.appid = appid;
			this.action = null;
			if(pid != null)
				for (final String param : pid) {
					product_id.add(param);
				}
		}

		/**
		 * Java overload resolution sends makeParam("a","b","c") here, so "b" and "c" both become
		 * product ids; a real String[] as the third argument selects the action overload.
		 */
		public static Parameter makeParam(String appid, String... pid) {
			return new Parameter(appid, pid);
		}
		
		public static Parameter makeParam(String appid, String action, String pid[]) {
			return new Parameter(appid, action, pid);
		}
	}
}
