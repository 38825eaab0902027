/*
 * Stand-in for the company server and the router service (test and development use only).
 * The router service under /router: company code (SCAC) to company server URL, load PIN redeem,
 * the minimum app version, the scanning SDK's licence (always refused) and support requests.
 */
package stubs.server;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class RouterService implements HttpHandler {

	private final StandInServer server;
	private final Store store;

	RouterService(StandInServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Http h = new Http(ex);
		try {
			synchronized (store) {
				route(h);
			}
			if (!h.answered()) {
				h.text(404, "No such router resource: " + h);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!h.answered()) {
				h.text(500, "Router error: " + e);
			}
		} finally {
			server.log(h);
			ex.close();
		}
	}

	private void route(Http h) throws IOException {
		switch (h.seg(0)) {
			case "customerDevices": {
				// The company whose SCAC code is asked for is served by this stand-in.
				for (Row c : store.all("company")) {
					if (c.get("scac").equalsIgnoreCase(h.param("scac").trim())) {
						h.text(200, server.baseUrl());
						return;
					}
				}
				h.empty(204);
				return;
			}
			case "pins": {
				if (!h.seg(1).equals("redeemPIN")) {
					return;
				}
				Row req = h.row();
				Row pin = req == null ? null : store.first("mobile_move_pin", "pin", req.get("pin"));
				if (pin == null) {
					h.empty(204);
					return;
				}
				pin.set("device_id", req.get("device_id")).set("push_token", req.get("push_token"))
						.set("os_type", req.get("os_type"));
				Row answer = pin.copy();
				answer.set("url", server.baseUrl());
				for (String f : new String[] {"device_id", "push_token", "os_type"}) {
					answer.attrs.remove(f);
				}
				answer.attrs.put("__name", "mobile_move_pin");
				h.xml(200, Store.xml(answer));
				return;
			}
			case "mobileApp": {
				Row app = store.all("mobileApp").isEmpty() ? new Row("mobileApp") : store.all("mobileApp").get(0).copy();
				app.attrs.remove("id");
				app.attrs.put("__name", "mobileApp");
				h.xml(200, Store.xml(app));
				return;
			}
			case "licensing":
				// No licence is handed out for the scanning SDK: the app shows its own licence error.
				h.text(403, "No licence is available for " + h.seg(1) + ".");
				return;
			case "trouble": {
				if (!h.seg(1).equals("supportRequest")) {
					return;
				}
				Row req = h.row();
				Row kept = new Row("support_request");
				if (req != null) {
					kept.attrs.putAll(req.attrs);
				}
				kept.set("received_date", Store.now());
				store.put(kept);
				h.text(201, "Support request " + kept.id() + " received.");
				return;
			}
			default:
				return;
		}
	}
}
