/*
 * Shows the last tutorial page and sends the user on to login. On view creation it makes sure a
 * "flagTour" setting exists. Tapping the login button stores the checkbox state in that setting as
 * "1" or "0", opens the Login activity and finishes the hosting activity. Separately, the first
 * time the page becomes visible it slides in the logo, the text and the login button. The anim
 * field limits that animation to one run per created view.
 */
package br.com.pelratix.bim.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class FragmentEnd extends Fragment{
    private YoYo.YoYoString rope;
    private ImageView logoicon, bimachinetext;
    private CheckBox checkBoxTour;
    private Setting flagTour;
    private Button btnLogin;
    private boolean anim;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoicon = (ImageView) view.findViewById(R.id.logoicon);
        bimachinetext = (ImageView) view.findViewById(R.id.bimachinetext);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        checkBoxTour = view.findViewById(R.id.checkboxTour);

        // If no "flagTour" setting is stored, one is created with "0" and saved here, so the click
        // handler always has a saved setting to update.
        final SettingDAO sdao = SettingDAO.getInstance();
        flagTour = sdao.getSettingByKey("flagTour");
        if(flagTour==null){
            flagTour = new Setting("flagTour", "0");
            sdao.Save(flagTour);
        }

        // Cleared on every view creation, so the entrance animation plays again the next time
        // setUserVisibleHint reports the page as visible.
        anim = false;

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkBoxTour.isChecked()){
                    flagTour.setValue("1");
                }else{
                    flagTour.setValue("0");
                }

                // Written on every tap, even when the checkbox state matches the stored value.
                sdao.Update(flagTour);

                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                // Finishing the hosting activity takes it off the back stack, so Back from Login
                // does not return to this page.
                getActivity().finish();
            }
        });
    }

    public void animate(){
        // The Handler posts to the calling thread's looper after 100 ms. The three animations
        // start together, but their durations of 800, 1300 and 1800 ms make the views arrive one
        // after another.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the views have not been bound yet, the exception is caught and printed and
                // nothing animates.
                try{
                    logoicon.setVisibility(View.VISIBLE);
                    rope = YoYo.with(Techniques.SlideInRight).duration(800).playOn(logoicon);
                    bimachinetext.setVisibility(View.VISIBLE);
                    rope = YoYo.with(Techniques.SlideInRight).duration(1300).playOn(bimachinetext);
                    btnLogin.setVisibility(View.VISIBLE);
                    rope = YoYo.with(Techniques.SlideInRight).duration(1800).playOn(btnLogin);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try{
                // Only the first visible hint after view creation animates; later ones leave the
                // views as they are.
                if(anim == false){
                    animate();
                    anim = true;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
