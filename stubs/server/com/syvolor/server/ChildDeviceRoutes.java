// Stand-in for the app's backend: the child's phone (add and delete a child, activate and remove a phone as a child's device).
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Device;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.Map;

/**
 * A refusal carries the app's error code ("ERROR_ID", see helpers.Errors) and a message.
 */
public final class ChildDeviceRoutes {
    static final int MAX_CHILDREN = 20;
    static final int MAX_DEVICES = 2;
    static final String ERROR_NOT_EXISTING_ID = "17";
    static final String ERROR_MAX_CHILD = "22";
    static final String ERROR_MAX_DEVICE = "23";
    static final String ERROR_ALREADY_ACTIVE_DEVICE = "24";

    private final State state;

    private ChildDeviceRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        ChildDeviceRoutes a = s.addArea(new ChildDeviceRoutes(s.state()));
        s.operation("createChild", a::createChild);
        s.operation("deactivateChild", a::deactivateChild);
        s.operation("activateDevice", a::activateDevice);
        s.path("/prod/deletedevice", a::deleteDevice);
    }

    /** operation=createChild, name: a new child of the token's parent. */
    Reply createChild(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.isEmpty()) {
            return Reply.json(422, Json.obj("ERROR_ID", "10", "message", "Ime deteta je obavezno."));
        }
        if (p.children.size() >= MAX_CHILDREN) {
            return Reply.json(422, Json.obj("ERROR_ID", ERROR_MAX_CHILD, "message", "Dostignut je najveći broj dece."));
        }
        Child c = state.addChild(p.email, name);
        return Reply.json(200, Json.obj("data", Json.obj("createChild", c.json())));
    }

    /** operation=deactivateChild, child_id: the child goes, with its devices and events. */
    Reply deactivateChild(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return notFound();
        p.children.remove(c);
        state.children.remove(c.id);
        for (Device d : c.devices) state.devices.remove(d.id);
        return Reply.json(200, Json.obj("data", Json.obj("deactivateChild", Json.obj("id", c.id))));
    }

    /**
     * operation=activateDevice, child_id, name, device_id (the phone's own id): the phone becomes
     * the child's device. A phone that is already the child's device stays the same device; one
     * that belongs to another child, or a child with MAX_DEVICES devices, is refused.
     */
    Reply activateDevice(Request r) {
        if (state.parentByToken(r.bearer()) == null) return Reply.unauthorized();
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return notFound();
        String phoneId = r.param("device_id");
        Device device = null;
        for (Device d : state.devices.values()) {
            if (d.deviceId != null && d.deviceId.equals(phoneId)) {
                if (d.child != c) {
                    return Reply.json(422, Json.obj("ERROR_ID", ERROR_ALREADY_ACTIVE_DEVICE, "message", "Ovaj telefon je već uređaj drugog deteta."));
                }
                device = d;
            }
        }
        if (device == null) {
            if (c.devices.size() >= MAX_DEVICES) {
                return Reply.json(422, Json.obj("ERROR_ID", ERROR_MAX_DEVICE, "message", "Dete već ima dva uređaja."));
            }
            device = state.addDevice(c, r.param("name"), phoneId);
        }
        Map<String, Object> json = device.json();
        json.put("child_id", c.id);
        return Reply.json(200, Json.obj("data", Json.obj("activateDevice", json)));
    }

    /** /prod/deletedevice, device_id (the server's id): the device leaves its child. */
    Reply deleteDevice(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        Device d = state.device(State.number(r.param("device_id")));
        if (d == null || d.child.parent != p) return notFound();
        d.child.devices.remove(d);
        state.devices.remove(d.id);
        return Reply.json(200, Json.obj("data", Json.obj("deleteDevice", Json.obj("id", d.id))));
    }

    private static Reply notFound() {
        return Reply.json(404, Json.obj("ERROR_ID", ERROR_NOT_EXISTING_ID, "message", "Traženi podatak ne postoji."));
    }
}
