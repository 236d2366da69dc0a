/*
 * Lets the user view and change the server URL stored under the key "serverUrl", and shows the
 * device's Android id. onCreate binds the views and fills the field with the stored value, or with
 * a default when none is stored. Save stores or updates that setting and then confirms. Cancel
 * goes back, and exceptions from either button are written to the log.
 */
package br.com.pelratix.bim.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class Settings extends Utils implements View.OnClickListener{
	
	private EditText edtServer;
	private Button btnSave;
	private Button btnCancel;
	private TextView androidId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		
		// Must run before the fields are used below, since it is what assigns edtServer and
		// androidId.
		this.MapButtons();
		
		Resources res = this.getResources();
		
		//Mudar a actionBar
		this.getActionBar().setTitle(res.getString(R.string.config));
		
		SettingDAO sdao = SettingDAO.getInstance();
		
		Setting s = sdao.getSettingByKey("serverUrl");
		// The default is only shown in the field; it is stored only if the user saves.
		if(s == null){
			 s = new Setting("serverUrl", "http://analytics.example");
		}
		
		edtServer.setText(s.getValue());
		
		
		androidId.setText(res.getString(R.string.androidId) + " " + this.getAndroidId());
		androidId.setTextSize(18);
	}
	
	private void MapButtons(){
		this.btnSave = (Button)findViewById(R.id.saveConfig);
		this.btnSave.setOnClickListener(this);
		
		this.btnCancel = (Button)findViewById(R.id.cancelConfig);
		this.btnCancel.setOnClickListener(this);
		
		this.edtServer = (EditText)findViewById(R.id.endServer);
		
		this.androidId = (TextView)findViewById(R.id.showAndroidId);
	}
	
	@Override
	public void onClick(View v){
		// An exception in a click handler is logged and the screen stays open.
		try{
			switch(v.getId()){				
				case R.id.saveConfig: 
					this.SaveAndBack();
					break;
				case R.id.cancelConfig: 
					super.onBackPressed();
					break;
				
			}
		}catch(Exception e){
			WriteLog(e.getMessage());
		}
	}
	
	
	
	public void SaveAndBack(){
		try{
			
			SettingDAO sdao = SettingDAO.getInstance();
			Setting s = sdao.getSettingByKey("serverUrl");
			// With no stored entry, Save adds a new one; otherwise the existing entry gets the
			// typed value and Update writes it.
			if(s == null){
				Setting s1 = new Setting("serverUrl", this.edtServer.getText().toString());
				sdao.Save(s1);
			}else{
				s.setValue(edtServer.getText().toString());
				sdao.Update(s);
			}
			
			// Only after saving succeeded the confirmation's OK closes the screen; on an error the
			// screen stays open with the typed text.
			Utils.showDialogOK(this, getResources().getString(R.string.saveSucess), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					Settings.super.onBackPressed();
				}
			});
		}catch(Exception e){
			// The error dialog has an empty content text; the exception message goes only to the
			// log.
			Utils.showDialogError(this, getResources().getString(R.string.saveError), "");
			WriteLog(e.getMessage());
		}
	}
	
}
