package br.com.pelratix.bim;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.utils.Utils;

/**
 * Abre o banco antes de qualquer tela e liga o relatório de falhas: o ACRA pede um comentário ao
 * usuário (USER_COMMENT) e entrega o relatório ao Senderfactory, que o envia por e-mail.
 */
public class BimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DbFactory.initialize(this);

        try {
            ACRA.init(this, new ConfigurationBuilder(this)
                    .setReportSenderFactoryClasses(Senderfactory.class)
                    .setReportingInteractionMode(ReportingInteractionMode.DIALOG)
                    .setResDialogText(R.string.crash_dialog_text)
                    .setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt)
                    .build());
        } catch (ACRAConfigurationException e) {
            Utils.WriteLog(e.toString());
        }
    }
}
