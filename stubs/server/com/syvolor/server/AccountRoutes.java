// Stand-in for the app's backend: the account requests (registration by SMS code, login, payment offer, password reset, PIN).
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.ArrayList;
import java.util.List;

/** Texts are the backend's own, shown by the app as they come. */
final class AccountRoutes {

    private final State state;

    private AccountRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        AccountRoutes a = s.addArea(new AccountRoutes(s.state()));
        s.path("/api/check_user_profile", a::checkUserProfile);
        s.path("/api/send_otp", a::sendOtp);
        s.path("/api/resend_otp", a::resendOtp);
        s.path("/api/register", a::register);
        s.path("/api/login", a::login);
        s.path("/api/pay", a::pay);
        s.path("/api/password/email", a::passwordEmail);
        s.path("/api/password/reset", a::passwordReset);
        s.operation("updateParentPin", a::updateParentPin);
    }

    /** number ("381…"): sends an activation code by SMS. */
    Reply checkUserProfile(Request r) {
        String number = r.param("number");
        if (number == null || !number.matches("381\\d{6,10}")) {
            return Reply.json(400, "Broj telefona nije ispravan.");
        }
        state.sendCode(number);
        return Reply.json(200, "Aktivacioni kod je poslat na broj +" + number + ".");
    }

    /** number, code, is_accepted: confirms the number; a number whose trial is used needs the charge accepted (405). */
    Reply sendOtp(Request r) {
        String number = r.param("number");
        String code = state.code(number);
        if (code == null) {
            return Reply.json(400, "Za ovaj broj nije zatražen aktivacioni kod.");
        }
        if (!code.equals(r.param("code"))) {
            return Reply.json(400, "Aktivacioni kod nije ispravan.");
        }
        boolean accepted = "1".equals(r.param("is_accepted"));
        if (state.parent(number) != null && !accepted) {
            return Reply.json(405, Json.obj("message", "Besplatni probni period za broj +" + number
                    + " je već iskorišćen. Da li prihvatate mesečnu naplatu preko računa za telefon?"));
        }
        state.codes.remove(number);
        state.confirmedNumbers.put(number, accepted);
        return Reply.json(200, "Broj telefona je potvrđen.");
    }

    /** number: sends a new code to a number that asked for one. */
    Reply resendOtp(Request r) {
        String number = r.param("number");
        if (state.code(number) == null) {
            return Reply.json(400, "Za ovaj broj nije zatražen aktivacioni kod.");
        }
        state.sendCode(number);
        return Reply.json(200, "Novi aktivacioni kod je poslat na broj +" + number + ".");
    }

    /** email, password, password_confirmation, phone (confirmed by send_otp): makes the parent's account. */
    Reply register(Request r) {
        String email = r.param("email");
        String password = r.param("password");
        String phone = r.param("phone");
        Boolean chargeAccepted = state.confirmedNumbers.get(phone);
        String error = null;
        if (chargeAccepted == null) {
            error = "Broj telefona nije potvrđen.";
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "E-mail adresa nije ispravna.";
        } else if (state.parents.containsKey(email)) {
            error = "Nalog sa ovom e-mail adresom već postoji.";
        } else if (password == null || password.length() < 8) {
            error = "Lozinka mora imati najmanje 8 znakova.";
        } else if (!password.equals(r.param("password_confirmation"))) {
            error = "Lozinke se ne poklapaju.";
        }
        if (error != null) {
            return Reply.json(422, Json.obj("message", error));
        }
        state.confirmedNumbers.remove(phone);
        Parent p = state.addParent(email, password, phone);
        if (chargeAccepted) {
            // the number's trial was used before: no second trial
            p.trialDaysLeft = 0;
            p.chargeAccepted = true;
        }
        return Reply.json(200, Json.obj("id", p.id, "email", p.email, "phone_number", p.phone));
    }

    /** email, password: a new token and the account with its children and devices. */
    Reply login(Request r) {
        Parent p = state.parents.get(r.param("email"));
        if (p == null || !p.password.equals(r.param("password"))) {
            return Reply.json(401, "Pogrešna e-mail adresa ili lozinka.");
        }
        if (p.suspended) {
            return Reply.json(403, Json.obj("message", "Vaš nalog je suspendovan. Obratite se korisničkoj podršci."));
        }
        if (p.trialEnded()) {
            return Reply.json(405, Json.obj("phone", p.phone, "message", "Besplatni probni period je istekao. "
                    + "Da li želite da se pretplata naplaćuje preko računa za broj +" + p.phone + "?"));
        }
        List<Object> children = new ArrayList<>();
        for (Child c : p.children) children.add(c.json());
        return Reply.json(200, Json.obj(
                "token", state.newToken(p),
                "id", p.id,
                "name", p.name,
                "surname", p.surname,
                "deactivated", p.deactivated ? 1 : 0,
                "fire_notification", p.startedCharging == null && p.trialDaysLeft <= 3,
                "is_started_charging", p.startedCharging,
                "phone_number", p.phone,
                "children", children));
    }

    /** number, is_accept: the user accepts the charge over the phone bill; "" = accepted. */
    Reply pay(Request r) {
        Parent p = state.parent(r.param("number"));
        if (p == null) {
            return Reply.json(404, Json.obj("message", "Nalog sa ovim brojem ne postoji."));
        }
        if (!"1".equals(r.param("is_accept"))) {
            return Reply.json(400, Json.obj("message", "Naplata nije prihvaćena."));
        }
        if (Integer.valueOf(1).equals(p.startedCharging)) {
            return Reply.text(200, "Broj je već uključen u naplatu.");
        }
        // Charging starts once the operator confirms it (startedCharging): no operator here.
        p.chargeAccepted = true;
        return Reply.text(200, "");
    }

    /** email: mails a reset token; an unknown e-mail answers with "errors". */
    Reply passwordEmail(Request r) {
        String email = r.param("email");
        if (state.parents.get(email) == null) {
            return Reply.json(200, Json.obj("errors", List.of(Json.obj("message", "Nalog sa ovom e-mail adresom ne postoji."))));
        }
        state.mailResetToken(email);
        return Reply.json(200, Json.obj("message", "Token za promenu lozinke je poslat na " + email + "."));
    }

    /** email, password, token (the one mailed): sets the new password. */
    Reply passwordReset(Request r) {
        String email = r.param("email");
        String token = state.resetToken(email);
        String password = r.param("password");
        if (token == null || !token.equals(r.param("token"))) {
            return Reply.json(422, Json.obj("message", "Token nije ispravan."));
        }
        if (password == null || password.length() < 8) {
            return Reply.json(422, Json.obj("message", "Lozinka mora imati najmanje 8 znakova."));
        }
        state.resetTokens.remove(email);
        state.parents.get(email).password = password;
        return Reply.json(200, Json.obj("message", "Lozinka je promenjena."));
    }

    /** operation=updateParentPin, pin; Authorization: Bearer <token>. */
    Reply updateParentPin(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) {
            return Reply.unauthorized();
        }
        String pin = r.param("pin");
        if (pin == null || !pin.matches("\\d{4}")) {
            return Reply.json(422, Json.obj("message", "PIN mora imati 4 cifre."));
        }
        p.pin = pin;
        return Reply.json(200, Json.obj("data", Json.obj("updateParentPin", Json.obj("pin", pin))));
    }
}
