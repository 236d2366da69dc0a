/*
 * Builds the rows of a navigation list inside an Activity. The row at position 1 shows a project
 * banner image, the user's round avatar, name and email; the row at position 2 shows a column of
 * icon buttons that switch project, open the project's folders screen or open a help page in a
 * browser. Sizes are taken from the current display size and rotation, so both rows scale with the
 * screen. The project id, project name, project count and profile passed to the constructor are
 * read in getView and in the click handlers. Every other position gets an inflated row whose
 * banner area is collapsed to zero height.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;
import br.com.pelratix.bim.view.ProjectSelection;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

/**
 * The String array passed to the constructor only sets how many rows there are; getView never
 * reads the strings and builds each row from the fields below.
 */
public class CustomList extends ArrayAdapter<String> implements
        View.OnClickListener {

    /**
     * Host activity, used to inflate rows, read resources and start activities; the projects
     * button also finishes it.
     */
    private final Activity context;
    /**
     * Nullable; only a value of exactly 1 disables the projects button.
     */
    private Integer qtdProjetos;
    /**
     * Names the banner image file in the project image folder and is sent as an extra to the
     * folders screen.
     */
    private int id_projeto = 0;
    private final String name;
    private NewProfile newProfile;
    /**
     * Reassigned each time row 2 is built, so it refers to the most recently created folders
     * button.
     */
    public Button estruturas;

    public CustomList(Activity context, String[] text, int id_projeto,
                      String name, Integer qtdProjetos, NewProfile newProfile) {
        super(context, R.layout.list_single, text);
        this.context = context;
        this.id_projeto = id_projeto;
        this.name = name;
        this.qtdProjetos = qtdProjetos;
        this.newProfile = newProfile;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh row is inflated on every call; the view passed in for reuse is ignored.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single, null, true);

        // Screen size in pixels is read per row; size.x and size.y follow the current orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        RelativeLayout relativeImageProject = (RelativeLayout) rowView.findViewById(R.id.relativeImageProject);
        // Collapsed by default so rows other than position 1 show no banner area; the position 1
        // branch overwrites this height.
        relativeImageProject.getLayoutParams().height = 0;
        try {

            if (position == 1) {
                ImageView imageViewFundoProject = (ImageView) rowView.findViewById(R.id.imageViewFundoProject);
                ImageView imageViewAvatar = (ImageView) rowView.findViewById(R.id.imageViewAvatar);
                // In landscape the formulas take height from size.x and width from size.y, the
                // reverse of portrait, so both orientations use the long and short sides the same
                // way. E.g. 1920x1080 landscape: height 1920*20/100 = 384, width 1080*4/5 = 864;
                // 1080x1920 portrait gives the same 384 and 864.
                if ((display.getRotation() == Surface.ROTATION_90)
                        || (display.getRotation() == Surface.ROTATION_270)) {

                    relativeImageProject.getLayoutParams().height = (size.x * 20) / 100;
                    relativeImageProject.getLayoutParams().width = (size.y * 4) / 5;
                    try {
                        // The banner file name is the project id alone, with no extension.
                        File file = new File(Utils.pathProjetoImage
                                + File.separator + this.id_projeto);
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // so getHeight then throws; the inner catch logs it and execution
                        // continues with the avatar.
                        Bitmap bitmap = BitmapFactory.decodeFile(file
                                .getAbsolutePath());

                        // The integer expression is evaluated before widening, so the target
                        // height is truncated. Scale keeps the image's aspect ratio: a 1000x500
                        // image with height 384 gets scale 0.768 and width 768.
                        double height = (size.x * 20) / 100;
                        double scale = height / bitmap.getHeight();
                        double width = bitmap.getWidth() * scale;

                        // Arguments go height first, then width, matching getResizedBitmap's
                        // parameter order.
                        Bitmap bm = getResizedBitmap(bitmap, (int) height,
                                (int) width);
                        imageViewFundoProject.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.WriteLog("imageId[position-1] " + e.toString());
                    }
                    // Avatar width is 8% of the long side, e.g. 1920*8/100 = 153 px, and the
                    // bitmap is cropped to the same size. This decode is outside the inner try, so
                    // a failure here jumps to the outer catch and skips the name and email below.
                    imageViewAvatar.getLayoutParams().width = (size.x * 8 / 100);
                    File file = new File(Utils.pathProfileImage
                            + File.separator + newProfile.getId_externo());
                    Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imageViewAvatar.setImageBitmap(Utils.getCroppedBitmap(btm,
                            (size.x * 8 / 100)));
                } else {

                    // Portrait counterpart of the landscape branch: height from size.y, width from
                    // size.x.
                    relativeImageProject.getLayoutParams().height = (size.y * 20) / 100;
                    relativeImageProject.getLayoutParams().width = (size.x * 4) / 5;

                    try {

                        File file = new File(Utils.pathProjetoImage
                                + File.separator + this.id_projeto);
                        Bitmap bitmap = BitmapFactory.decodeFile(file
                                .getAbsolutePath());

                        // Same truncating height and aspect-ratio scale as the landscape branch,
                        // taken from size.y.
                        double height = (size.y * 20) / 100;
                        double scale = height / bitmap.getHeight();
                        double width = bitmap.getWidth() * scale;

                        Bitmap bm = getResizedBitmap(bitmap, (int) height,
                                (int) width);
                        imageViewFundoProject.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.WriteLog("imageId[position-1] " + e.toString());
                    }
                    // Avatar size is 8% of size.y, the long side in portrait.
                    imageViewAvatar.getLayoutParams().width = (size.y * 8 / 100);
                    File file = new File(Utils.pathProfileImage
                            + File.separator + newProfile.getId_externo());
                    Bitmap btm = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imageViewAvatar.setImageBitmap(Utils.getCroppedBitmap(btm,
                            (size.y * 8 / 100)));
                }

                // Reached only if the avatar steps above do not throw.
                TextView nomeUser = (TextView) rowView
                        .findViewById(R.id.nomeUser);
                nomeUser.setText(newProfile.getDisplayName());
                nomeUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                TextView email = (TextView) rowView.findViewById(R.id.emailUser);
                email.setText(newProfile.getEmail());
                email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (position == 2) {

                LinearLayout linearButton = (LinearLayout) rowView
                        .findViewById(R.id.linearButton);
                // The leading spaces leave room for the icon: the ImageSpan covers characters 0 to
                // 1, the first space, and draws the icon there, sized to the btnIconBar dimension.
                Spannable buttonLabel = new SpannableString("   Meus Projetos");
                buttonLabel.setSpan(
                        new ImageSpan(
                                context,
                                Utils.getResizedBitmap(
                                        BitmapFactory.decodeResource(
                                                context.getResources(),
                                                R.drawable.projetos),
                                        (int) context.getResources()
                                                .getDimension(
                                                        R.dimen.btnIconBar),
                                        (int) context.getResources()
                                                .getDimension(R.dimen.btnIconBar))),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Button btnprojetos = new Button(context);
                btnprojetos
                        .setBackgroundResource(R.drawable.btn_layout_meus_projetos);
                btnprojetos.setText(buttonLabel);
                btnprojetos.setGravity(Gravity.LEFT);
                btnprojetos.setTextColor(context.getResources().getColor(
                        android.R.color.white));
                // The current activity is finished before the project chooser starts, so it is no
                // longer on the back stack.
                btnprojetos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.finish();
                        Intent i = new Intent(context, ProjectSelection.class);
                        context.startActivity(i);
                    }
                });
                // A null count, or any count other than 1, leaves the button enabled.
                if (qtdProjetos != null && qtdProjetos == 1) {
                    btnprojetos.setEnabled(false);
                }
                linearButton.addView(btnprojetos);

                Spannable buttonLabel1 = new SpannableString(
                        "   Pastas do Projeto");
                buttonLabel1.setSpan(
                        new ImageSpan(context,
                                Utils.getResizedBitmap(BitmapFactory.decodeResource(
                                                        context.getResources(),
                                                        R.drawable.estruturas),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar))),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                estruturas = new Button(context);
                estruturas.setBackgroundResource(R.drawable.btn_layout_minhas_estruturas);
                estruturas.setText(buttonLabel1);
                estruturas.setGravity(Gravity.LEFT);
                estruturas.setTextColor(context.getResources().getColor(
                        android.R.color.white));
                estruturas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The network mode setting is read at click time and its value must parse
                        // as an integer. Only 1 opens the folders screen, with the user's external
                        // id, project id and project name as extras; any other value shows the
                        // offline warning.
                        SettingDAO settingDAO = SettingDAO.getInstance();
                        Setting modeNetwork = settingDAO.getSettingByKey("modeNetwork");
                        if (Integer.parseInt(modeNetwork.getValue()) == 1) {

                            Intent i = new Intent(context, Estruturas.class);
                            i.putExtra("id_user", newProfile.getId_externo());
                            i.putExtra("id_projeto", id_projeto);
                            i.putExtra("nomeProjeto", name);
                            context.startActivity(i);

                        } else {

                            // The warning's OK button only dismisses the dialog.
                            SweetAlertDialog.OnSweetClickListener btnOK = new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            };

                            Utils.showDialogSimpleWarnig(context, "Seu projeto está Offline",
                                    "Para acessar as pastas do projeto, coloque seu dispositivo online.",
                                    "OK", btnOK);

                        }

                    }
                });
                // Connectivity is checked once when the row is built; the click handler checks the
                // stored network mode separately each time it runs.
                if (!Utils.isOnline(context)) {
                    estruturas.setEnabled(false);
                }
                linearButton.addView(estruturas);

                Spannable buttonLabel2 = new SpannableString("   Ajuda");
                buttonLabel2.setSpan(
                        new ImageSpan(context,
                                Utils.getResizedBitmap(BitmapFactory.decodeResource(
                                                        context.getResources(),
                                                        R.drawable.help),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar))),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Button ajuda = new Button(context);
                ajuda.setBackgroundResource(R.drawable.btn_layout_ajuda);
                ajuda.setText(buttonLabel2);
                ajuda.setGravity(Gravity.LEFT);
                ajuda.setTextColor(context.getResources().getColor(
                        android.R.color.white));
                ajuda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String endereco = "http://helpcenter.example/";
                        Uri uri = Uri.parse(endereco);
                        // Opens the help address in whatever app handles ACTION_VIEW for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
                linearButton.addView(ajuda);

                Spannable buttonLabel3 = new SpannableString("   Feedback");
                buttonLabel3.setSpan(
                        new ImageSpan(context,
                                Utils.getResizedBitmap(BitmapFactory.decodeResource(
                                                        context.getResources(),
                                                        R.drawable.feedback),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar),
                                                (int) context.getResources()
                                                        .getDimension(
                                                                R.dimen.btnIconBar))),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // One LayoutParams object is shared by all three buttons, so the 20, 10, 20, 10 px
                // margins and the height set below apply to each of them.
                LinearLayout.LayoutParams pLinear = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pLinear.setMargins(20, 10, 20, 10);
                btnprojetos.setLayoutParams(pLinear);
                estruturas.setLayoutParams(pLinear);
                ajuda.setLayoutParams(pLinear);

                btnprojetos
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                estruturas
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                ajuda.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // The height comes from btnBarH. Because the params object is shared, each of
                // these three lines writes the same value to the same object.
                btnprojetos.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.btnBarH);
                estruturas.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.btnBarH);
                ajuda.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.btnBarH);
            }

        } catch (Exception e) {
            // Any failure while building a row is logged, and the partly filled row is still
            // returned.
            Utils.WriteLog(e.toString());
        }
        return rowView;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Scales bm to exactly newWidth by newHeight with separate x and y factors, so a target with a
     * different ratio stretches the image. E.g. 1000x500 to height 384 and width 768 gives both
     * factors 0.768. The final false turns off bilinear filtering.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Draws the whole source, stretched, into a new targetWidth by targetHeight ARGB canvas. The
     * canvas is clipped to a circle centred in it with radius half the smaller side, so pixels
     * outside the circle stay transparent; e.g. 100x80 gives radius 40.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage, int targetWidth, int targetHeight) {
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);

        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

}
