/*
 * Last intro slide: it collects name, phone and email, and a tap on subscribe builds a
 * form-encoded body and runs AsyncSubscribe on the thread pool. The task first asks the API
 * whether the email already exists, and only when it does not, posts the body to a conversions
 * endpoint whose base comes from the stored "subscribeUrl" setting. Its string result ("ok",
 * "exists" or "") picks the dialog shown afterwards, and "ok" leads on to the Login screen. The
 * account button just finishes the host activity.
 */
package br.com.pelratix.bim.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.net.HttpURLConnection;

public class CustomSlideSubscribe extends SlideFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_custom_slide_subscribe, container, false);
        final ImageView img = (ImageView) view.findViewById(R.id.img);
        Utils.setImageLogin(getActivity(),img);

        final AppCompatEditText name = (AppCompatEditText) view.findViewById(R.id.name);
        final AppCompatEditText phone = (AppCompatEditText) view.findViewById(R.id.phone);
        final AppCompatEditText email = (AppCompatEditText) view.findViewById(R.id.email);

        AppCompatButton btnSubscribe = (AppCompatButton) view.findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = name.getText().toString();
                String p = phone.getText().toString();
                String e = email.getText().toString();
                // All three fields must be non-blank after trimming and the email must contain
                // "@"; otherwise the tap does nothing and shows no message, e.g. a name of "   "
                // is rejected.
                if(!n.trim().equals("") && !p.trim().equals("") && !e.trim().equals("") && e.contains("@")){
                    // Values are form-encoded as typed, e.g. name=x&personal_phone=1&email=a%40b,
                    // followed by the fixed fields.
                    n = "name="+Uri.encode(n);
                    p = "&personal_phone="+Uri.encode(p);
                    e = "&email="+Uri.encode(e);

                    // The two fixed fields go after the user values, so only the first field lacks
                    // a leading "&".
                    final String parameters = n + p + e + "&identificador=criacao-de-conta-mobile&token_rdstation=YOUR_RDSTATION_TOKEN";

                    // The raw email is passed separately because the existence check needs it
                    // unencoded, while the body carries the encoded copy.
                    AsyncSubscribe asyncSubscribe = new AsyncSubscribe(parameters,email.getText().toString());
                    // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead
                    // of queuing it on the default serial executor.
                    asyncSubscribe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        AppCompatButton btnAccount = (AppCompatButton) view.findViewById(R.id.btnAccount);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SplashActivity starts this intro on top of Login, so finishing here returns the
                // user to Login.
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.colorTema2;
    }

    @Override
    public int buttonsColor() {
        return R.color.colorTema2down;
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }

    /**
     * Inner (non-static) so its callbacks can use the enclosing fragment's getActivity and
     * startActivity. The result string is the contract between background and UI thread: "exists",
     * "ok" or "" for everything else.
     */
    public class AsyncSubscribe extends AsyncTask<Object, String, String> {

        private String parameters;
        private String email;

        public AsyncSubscribe(String parameters, String email) {
            this.parameters = parameters;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                //VERIFICAR SE E-MAIL ESTÁ DISPONÍVEL
                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiUsersExists(email));
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK && responseAPI.getResponse().equals("true")) {
                    return "exists";
                }

                //INSCRIÇÃO RDSTATION
                Setting subscribeUrl = SettingDAO.getInstance().getSettingByKey("subscribeUrl");
                // When no "subscribeUrl" setting is stored a fixed default host is used, and the
                // conversions API path is appended to whichever base applies.
                String response = Utils.sendPost("", (subscribeUrl == null ? "https://www.rdstation.com.br" : subscribeUrl.getValue()) + "/api/1.2/conversions?", parameters, false);
                if(response.equals("sucesso")){
                    return "ok";
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Left the intro before the answer: no screen to show it on.
            if(getActivity() == null){
                return;
            }
            // Runs on the UI thread with the value returned by doInBackground.
            if(result.equals("ok")){
                Utils.showDialogOK(getActivity(),"Inscrição","Foram enviadas as instruções de acesso para seu e-mail",new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Confirming the success dialog opens Login and then finishes the intro
                        // activity.
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }else if(result.equals("exists")){
                Utils.showDialogError(getActivity(),"Inscrição","E-mail informado já existe.");
            }else{
                Utils.showDialogError(getActivity(),"Inscrição","Verifique o e-mail informado.");
            }

        }
    }

}
