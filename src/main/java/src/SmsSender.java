package src;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Each send() starts its own thread, so the caller never blocks on the network.
 */
public final class SmsSender implements Runnable {

    // destination phone number
    private String number;

    // SMS text body
    private String text;

    // stores the target details then kicks off the send on a background thread
    public final void send(String targetNumber, String messageText) {
        number = targetNumber;
        text = messageText;
        (new Thread(this)).start();
    }

    // opens a WMA message connection, builds a text message, and sends it
    // on failure notifies the user and resets the number to the default
    public final void run() {
        try {
            MessageConnection conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString());
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(text);
            conn.send(msg);
            ((Connection) conn).close();
        } catch (Exception e) {
            // A failure in close() after a successful send also shows this text and resets the
            // number.
            Flags.showMessage(new StringBuffer().append("Aplikace nemohla odeslat aktiva\u010dn\u00ed SMS. Chcete-li hru zakoupit, ode\u0161lete SMS ve tvaru:## LW GAME ").append(Flags.gameCode).append("## na \u010d\u00edslo:# 5550100 pro \u010cR# 5550 pro SR").toString());
            Flags.smsNumber = Flags.defaultSmsNumber;
        }
    }
}
