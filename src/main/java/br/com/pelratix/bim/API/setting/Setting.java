/*
 * Holds one key/value pair of the settings table; GMailSender.valor reads smtpHost and smtpPort
 * through it.
 */
package br.com.pelratix.bim.API.setting;

import br.com.pelratix.bim.model.BaseModel;

/**
 * One key/value row of the settings table.
 */
public class Setting extends BaseModel {

    private String key;
    private String value;

    /**
     * No-argument form, for filling a row field by field through the setters.
     */
    public Setting() {}

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
