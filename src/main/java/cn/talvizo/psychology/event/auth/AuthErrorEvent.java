/*
 * Event carrying the server's refusal message for an unauthorised request.
 */
package cn.talvizo.psychology.event.auth;

/**
 * A request the server refused for want of authorisation, with the message to show.
 */
public class AuthErrorEvent {

    public final String message;

    public AuthErrorEvent(String message) {
        this.message = message;
    }
}
