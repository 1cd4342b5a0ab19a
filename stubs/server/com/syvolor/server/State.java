// Stand-in for the app's backend: the data it keeps, in memory, shared by every area of the stand-in.
package com.syvolor.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Parents, their children and devices, login tokens, SMS codes and password reset tokens. The
 * server answers while holding this object's lock; tests may change the public fields in-process
 * (for example suspend a parent or end a trial). An area keeps its own further data in its own
 * object (StubServer.addArea), keyed by the ids handed out here.
 */
public final class State {

    public static final class Parent {
        public final int id;
        public String email;
        public String password;
        /** As the app sends it: "381…". */
        public String phone;
        public String name = "";
        public String surname = "";
        /** The PIN the app last set, or null. */
        public String pin;
        /** A suspended account's login is refused (403). */
        public boolean suspended;
        /** Sent on login as "deactivated": 1. */
        public boolean deactivated;
        /** Days of the free trial left; 0 or less = ended, and login is refused (405) until charging starts. */
        public int trialDaysLeft = 30;
        /** The user accepted the charge over the phone bill (/api/pay, or "yes" during registration). */
        public boolean chargeAccepted;
        /** 1 once the operator charges the account; null = never. No operator here: only a test sets it. */
        public Integer startedCharging;
        public final List<Child> children = new ArrayList<>();

        Parent(int id) {
            this.id = id;
        }

        public boolean trialEnded() {
            return trialDaysLeft <= 0 && !Integer.valueOf(1).equals(startedCharging);
        }
    }

    public static final class Child {
        public final int id;
        public final Parent parent;
        public String name;
        public final List<Device> devices = new ArrayList<>();

        Child(int id, Parent parent, String name) {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }

        /** The child as the login answer lists it. */
        public Map<String, Object> json() {
            List<Object> list = new ArrayList<>();
            for (Device d : devices) list.add(d.json());
            return Json.obj("name", name, "id", id, "parent_id", parent.id, "devices", list);
        }
    }

    public static final class Device {
        public final int id;
        public final Child child;
        public String name;
        /** The phone's own id. */
        public String deviceId;
        public String batteryStatus = "100";
        /** "yyyy-MM-dd HH:mm:ss" or null. */
        public String lastSync;
        public String timezone;
        public Integer locationSensor;
        public Boolean securityStatus;

        Device(int id, Child child, String name, String deviceId) {
            this.id = id;
            this.child = child;
            this.name = name;
            this.deviceId = deviceId;
        }

        public Map<String, Object> json() {
            return Json.obj("name", name, "id", id, "device_id", deviceId, "battery_status", batteryStatus,
                    "last_sync", lastSync, "timezone", timezone, "location_sensor", locationSensor,
                    "security_status", securityStatus);
        }
    }

    /** By e-mail, in the order they were made. */
    final Map<String, Parent> parents = new LinkedHashMap<>();
    final Map<Integer, Child> children = new HashMap<>();
    final Map<Integer, Device> devices = new HashMap<>();
    final Map<String, Parent> tokens = new HashMap<>();
    /** The SMS code last sent to each number. */
    final Map<String, String> codes = new HashMap<>();
    /** Numbers whose code was confirmed and not yet used by a registration: true = charge accepted. */
    final Map<String, Boolean> confirmedNumbers = new HashMap<>();
    /** The reset token last mailed to each e-mail. */
    final Map<String, String> resetTokens = new HashMap<>();
    /** Set when started from the command line: the SMS and e-mails are printed. */
    boolean verbose;
    private final Random random = new SecureRandom();
    private int lastId;

    /** A new id, unique across everything the server stores. */
    public synchronized int nextId() {
        return ++lastId;
    }

    public synchronized Parent addParent(String email, String password, String phone) {
        Parent p = new Parent(nextId());
        p.email = email;
        p.password = password;
        p.phone = phone;
        parents.put(email, p);
        return p;
    }

    /** Adds a child to the parent with this e-mail or phone number. */
    public synchronized Child addChild(String parentEmailOrPhone, String name) {
        Parent p = parent(parentEmailOrPhone);
        Child c = new Child(nextId(), p, name);
        p.children.add(c);
        children.put(c.id, c);
        return c;
    }

    public synchronized Device addDevice(Child child, String name, String deviceId) {
        Device d = new Device(nextId(), child, name, deviceId);
        child.devices.add(d);
        devices.put(d.id, d);
        return d;
    }

    /** The parent with this e-mail or phone number, or null. */
    public synchronized Parent parent(String emailOrPhone) {
        Parent p = parents.get(emailOrPhone);
        if (p != null || emailOrPhone == null) return p;
        for (Parent q : parents.values()) {
            if (emailOrPhone.equals(q.phone)) return q;
        }
        return null;
    }

    public synchronized Child child(int id) {
        return children.get(id);
    }

    public synchronized Device device(int id) {
        return devices.get(id);
    }

    /** The parent a login token was given to (StubServer.Request.bearer()), or null. */
    public synchronized Parent parentByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /**
     * The child with this id when it is a child of the parent the token was given to; null when the
     * token is unknown, the id is not a number or the child is another parent's.
     */
    public synchronized Child ownChild(String bearerToken, String childId) {
        Parent p = parentByToken(bearerToken);
        Child c = child(number(childId));
        return p != null && c != null && c.parent == p ? c : null;
    }

    /** A request's number (an id, a page), or -1 when it is missing or not a number: finds nothing. */
    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public synchronized String newToken(Parent p) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, p);
        return token;
    }

    /** The activation code last sent by SMS to this number ("381…"), or null. */
    public synchronized String code(String number) {
        return codes.get(number);
    }

    /** The password reset token last mailed to this e-mail, or null. */
    public synchronized String resetToken(String email) {
        return resetTokens.get(email);
    }

    /** Sends (prints, when verbose) a new activation code to this number by SMS. */
    public synchronized String sendCode(String number) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(number, code);
        if (verbose) System.out.println("SMS to " + number + ": activation code " + code);
        return code;
    }

    synchronized String mailResetToken(String email) {
        String token = String.format("%06d", random.nextInt(1000000));
        resetTokens.put(email, token);
        if (verbose) System.out.println("E-mail to " + email + ": password reset token " + token);
        return token;
    }
}
