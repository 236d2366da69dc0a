/*
 * Shows a feedback screen with a free-text box and a five-star rating bar, and colors the action
 * bar from the stored "tema" setting. The send button starts an EnviaFeedback task in the
 * background. That task reads the stored user, the decrypted password and the server URL, posts a
 * form body to the feedback endpoint through sendPost, and finishes the activity only when the
 * reply is "sucesso". The menu either returns to Login with an EXIT flag or goes back.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class Feedback extends Utils implements View.OnClickListener {
	private int id_user;
	private Button btnEnviarFeedback;
	private EditText editTextFeedback;
	private Crypt crypt;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,  R.anim.activity_close_scale);
        setContentView(R.layout.feedback);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    	SettingDAO sdao = SettingDAO.getInstance();
		Setting tema = sdao.getSettingByKey("tema");
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
		// anything else, so the stored theme value must be in such a form.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
		 
		Intent i = getIntent();
		getActionBar().setTitle(i.getStringExtra("title"));
		// Falls back to 0 when the caller sent no user id; this value becomes the userId field of
		// the request.
		id_user = i.getIntExtra("id_user", 0);
		
		this.crypt = new Crypt();
		
		LinearLayout linearFeedback = (LinearLayout)findViewById(R.id.linearFeedback);
		ViewGroup.LayoutParams params = linearFeedback.getLayoutParams();
		params.height = (int)getResources().getDimension(R.dimen.barFeedback);
    	
    	LinearLayout linearAvaliacaoFeedback = (LinearLayout)findViewById(R.id.linearAvaliacaoFeedback);
    	final RatingBar rb = new RatingBar(this);
		// The bar starts at one star and moves in whole stars, so the rating sent is a whole
		// number.
		rb.setRating(1);
		rb.setNumStars(5);
		rb.setStepSize(1);
		 
    	editTextFeedback = (EditText)findViewById(R.id.editTextFeedback);
    	
    	linearAvaliacaoFeedback.addView(rb);
    	
    	btnEnviarFeedback = (Button)findViewById(R.id.btnEnviarFeedback);
    	btnEnviarFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EnviaFeedback ef = new EnviaFeedback();
				// doInBackground reads its arguments by index: index 1 is the comment text and
				// index 2 the float rating, while the first argument is not read.
				ef.execute(this, editTextFeedback.getText().toString(), rb.getRating());
			}
		});
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,  R.anim.activity_close_translate);
	}
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
 
        switch (item.getItemId()) {
 
            case R.id.sairFeedback:
            	Intent intent = new Intent(getApplicationContext(), Login.class);
 			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			    intent.putExtra("EXIT", true);
            	startActivity(intent);
            	// the default handling still runs after leaving
            	ret = super.onOptionsItemSelected(item);
            	break;
 
            case android.R.id.home:
                 super.onBackPressed();
                 break;
 
            default:
                ret = super.onOptionsItemSelected(item);
            }
 
            return ret;
    }

	@Override
	public void onClick(View arg0) {
	}
	
	private class EnviaFeedback extends AsyncTask<Object, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
        	String comment = params[1].toString();
        	// The float goes through its string form, so a rating of 3.0f becomes "3.0", then a
        	// BigDecimal of 3.0, and then the value 3 in the request.
        	BigDecimal rating = new BigDecimal(params[2].toString());

        	SettingDAO sdao = SettingDAO.getInstance();
        	String user = sdao.getSettingByKey("userTemp").getValue();
        	String pass = "";
        	try {
        		// If decryption fails, the error is logged and the empty password is kept, so the
        		// request still goes out with "user:" as credentials.
        		pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				WriteLog(e.toString());
			}
            String auth = user+":"+pass;
            // Basic-style credentials: "user:pass" is encoded in Base64 and handed to sendPost as
            // the auth string.
            String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
            
            String http = sdao.getSettingByKey("serverUrl").getValue();
            String encodedComment = comment;
            try {
            	// Encoding turns spaces into "+" and "&" into "%26", so the comment cannot split
            	// the form fields; if encoding fails, the raw text is sent.
            	encodedComment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	WriteLog(e.toString());
            }
            String urlParameters = "userId="+id_user+"&comment="+encodedComment+"&rating="+rating.intValue()+"";
            String request = http+"/api/feedback";
            return sendPost(strAuth, request, urlParameters, false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any other reply, including null, leaves the screen open and keeps the typed text.
            if(result!= null && result.equals("sucesso"))
           	 back();
        }
	}
	
	private Context getContextView(){
		return this;
	}
	
	private void back(){
		super.finish();
	}
}
