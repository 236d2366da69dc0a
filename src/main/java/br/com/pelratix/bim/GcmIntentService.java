/*
 * Handles intents from the GCM broadcast receiver and turns regular messages into one status-bar
 * notification plus a launcher badge count. onHandleIntent ignores empty extras, send errors and
 * deletion notices. For a message it reads title, type and badge, and builds a Portuguese text
 * from the JSON params when the type is PROJECT_EXPIRED_USER_ACCESS. It passes the text to
 * showNotification, which consults the checkNotification setting. For texts of the form
 * text;path;email, the notification is linked to the comments screen of that item's project. The
 * receiver's wake lock is released after the message is handled.
 */
package br.com.pelratix.bim;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.notification.Params;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GcmIntentService extends IntentService {
	 
	/**
	 * Every notification posted here uses this id, so a new one replaces the previous one instead
	 * of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private ProfileDAO profileDAO;
	
	public static final String TAG = "GCM Demo";
 
	public GcmIntentService() {
		super("GcmIntentService");
	}
 
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    
	    // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
	    String messageType = gcm.getMessageType(intent);
	    // Set on each intent before showNotification runs, because showNotification looks up the
	    // commenter's profile through it.
	    profileDAO = ProfileDAO.getInstance(this);
	    
	    if (!extras.isEmpty()) {
	    	  if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	    	      // send errors are ignored
	    	  } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	    	      // deleted messages are ignored
	    	  // If it's a regular GCM message, do some work.
	    	  } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	    	      // Post notification of received message.
	    		  try{
	    			  String title = extras.getString("title");
	    			  String type = extras.getString("type");
	    			  // A missing or non-numeric badge throws here; the catch below drops the
	    			  // notification, but the wake lock is still released.
	    			  int badge = Integer.parseInt(extras.getString("badge"));
	    			  if(type != null && type.equals("PROJECT_EXPIRED_USER_ACCESS")){
	    				  // objectMapper is a field initialised when the service is constructed,
	    				  // so it is ready here even though it is declared further down.
	    				  Params p = objectMapper.readValue(extras.getString("params"), Params.class);
	    				  String msg = "O usuário "+p.getUserCaption()+" tentou acessar o projeto '"+p.getProjectCaption()+"' que esta expirado no momento.";
	    				  showNotification(msg, badge);
	    			  }else{
	    				  showNotification(title, badge);
	    			  }
	    		  }catch(Exception e){e.printStackTrace();}
	    	  }
	    	}
	    	
	    	// Release the wake lock provided by the WakefulBroadcastReceiver.
	    	GcmBroadcastReceiver.completeWakefulIntent(intent);
	    }
	
	private ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
	
	/**
	 * Builds a count message that opens NotificacaoView. A count above 1 uses the plural text, so
	 * 3 gives "Existem 3 notificações novas não lidas", while 1 or less uses the singular form.
	 */
	private void sendNotification(int numero) {
	        mNotificationManager = (NotificationManager)
	        		this.getSystemService(Context.NOTIFICATION_SERVICE);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	            new Intent(this, NotificacaoView.class), PendingIntent.FLAG_UPDATE_CURRENT);
	        String msg = "";
	        if(numero > 1)
	        	msg = "Existem "+numero+" notificações novas não lidas";
	        else
	        	msg = "Existe "+numero+" notificação nova não lida";
	        
	        NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.logoicon)
	        .setContentTitle("BIMachine").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
	        mBuilder.setContentIntent(contentIntent);
	        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	 }

	private void showNotification(String msg, int badge) {
		final SettingDAO settingDAO = SettingDAO.getInstance();

		
		Setting checkNotification = settingDAO.getSettingByKey("checkNotification");
		if (checkNotification == null) {
			// Stores "0" as the default. Boolean.parseBoolean reads "0" as false, so notifications
			// are shown until the value becomes "true" in any letter case.
			checkNotification = new Setting("checkNotification", "0");
			settingDAO.Save(checkNotification);
		}
		
		// The badge is updated even when the notification itself is suppressed.
		ShortcutBadger.with(this.getApplicationContext()).count(badge);
		if(!Boolean.parseBoolean(checkNotification.getValue())) {
			mNotificationManager = (NotificationManager)
	        		this.getSystemService(Context.NOTIFICATION_SERVICE);
			// Default tap target; the comment branch replaces it with one that opens ViewComments.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		            new Intent(this, NotificacaoView.class), PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = null;
			
			try {
				// comment messages carry "text;path;email"
				if(msg.contains(";")){
					// For text;path;email, s[0] becomes the shown text, s[1] the item path and
					// s[2] the author's email. With fewer than three parts, the indexing throws
					// after msg has already been replaced, so the catch shows only the first part
					// with the NotificacaoView target.
					String[] s = msg.split(";");
					msg = s[0];
					Profile profile = profileDAO.getProfileByEmail(s[2]);
					// The sender's photo file is named by the profile's external id. decodeFile
					// returns null when that file is missing or unreadable, which selects the
					// builder without a large icon.
					Bitmap btm = BitmapFactory.decodeFile(new File(Utils.pathProfileImage + File.separator + profile.getId_externo()).getAbsolutePath());
					if(btm == null){
						mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.logoicon)
						.setContentTitle("BIMachine").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND);
					}else
						mBuilder = new NotificationCompat.Builder(this)
				        .setSmallIcon(R.drawable.logoicon)
				        .setLargeIcon(btm)
				        .setContentTitle("BIMachine").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND);
					
					Intent intent = new Intent(this, ViewComments.class);
					String path = s[1];
					intent.putExtra("path", path);
					
					int id_projeto = 0;
					// Checks run in this order and the first matching extension wins; a path that
					// matches none leaves id_projeto at 0. If a lookup throws, the default target
					// stays, because the new intent is never wrapped.
					if (path.contains(".analysis")) {
						AnalysisDAO analysisDAO = AnalysisDAO.getInstance();
						id_projeto = analysisDAO.getAnalysisByPath(path).getId_projeto();
					} else if (path.contains(".kpi")) {
						KpiDAO kpiDAO = KpiDAO.getInstance(this);
						id_projeto = kpiDAO.getKpiByPath(path).getId_projeto();
					} else if (path.contains(".dashboard")) {
						DashBoardDAO dashBoardDAO = DashBoardDAO
								.getInstance(this);
						id_projeto = dashBoardDAO.getDashBoardByPath(path)
								.getId_projeto();
					} else if (path.contains(".maps")) {
						MapsDAO mapsDAO = MapsDAO.getInstance(this);
						id_projeto = mapsDAO.getMapsByPath(path).getId_projeto();
					}
					intent.putExtra("id_projeto", id_projeto);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent
					// for this activity and overwrites its extras with the new path and project
					// id.
					contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}else{
					mBuilder = new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.logoicon)
			        .setContentTitle("BIMachine").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND);
				}
			}catch(Exception e){
				mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.logoicon)
		        .setContentTitle("BIMachine").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND);
			}
			mBuilder.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
}
