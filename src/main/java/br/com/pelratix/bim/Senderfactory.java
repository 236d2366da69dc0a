/*
 * Supplies the ACRA report sender: each create call returns a new SenderZendesk and ignores the
 * context and configuration it is given.
 */
package br.com.pelratix.bim;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class Senderfactory implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new SenderZendesk();
    }
}
