/*
 * Shows a saved picture under a drawing layer, where the user marks it up and can share the
 * result. onCreate loads the image, locks the screen turn, sizes the toolbar hit areas and lays
 * MyView over the picture. MyView splits each touch by its height: a touch in the top strip picks
 * a tool from its column, and a touch below it draws with that tool. Strokes, shapes and texts go
 * into lists inside MyView, and the controle list records their kinds in order so the undo icon
 * can pop the newest one. Sharing grabs the window and crops it to the drawing area.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Marcador extends Activity {

    /**
     * Bar icons. onCreate finds them, and the inner view changes their backgrounds to show which
     * tool is selected.
     */
    private ImageView imagePencil, imageCircle, imageRectagle, imageAlphabetic,
            imagePaleta, imageReturn, imageShare;

    /**
     * Toolbar hit-area sizes in pixels, set in onCreate. A touch with y under height picks a tool
     * by x, in columns width pixels wide.
     */
    private int height, width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation pair. onPause plays the reverse pair on the way out.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_marcador);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Colors the action bar from the "tema" setting. A value Color.parseColor can't read
        // throws IllegalArgumentException, so onCreate fails.
        Setting tema = SettingDAO.getInstance().getSettingByKey("tema");
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(tema.getValue().toString()))
        );

        Intent intent = getIntent();
        // Title comes from the "titulo" extra, and is null when the caller didn't send it.
        setTitle(intent.getStringExtra("titulo"));

        RelativeLayout imagemFundo = (RelativeLayout) findViewById(R.id.imagemFundo);
        ImageView imageViewFundo = (ImageView) findViewById(R.id.imageViewFundo);

        // The picture is read from a fixed file at the root of external storage. decodeFile
        // returns null if the file is absent or can't be decoded, which leaves the ImageView
        // empty.
        File arquivo = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.png");
        Bitmap btm = BitmapFactory.decodeFile(arquivo.getAbsolutePath());

        imageViewFundo.setImageBitmap(btm);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        //obtendo a altura e largura do canvas disponível
        Point size = new Point();
        display.getSize(size);

        // Holds the screen in its current orientation. A turn would rebuild the activity and a new
        // MyView, which would drop every stroke held in its lists.
        if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        imagePencil = (ImageView) findViewById(R.id.imagePencil);
        // Same drawable limpaSelecao gives the pencil, matching MyView's default tipo 1.
        imagePencil.setBackgroundResource(R.drawable.ipencil);

        imageCircle = (ImageView) findViewById(R.id.imageCircle);
        imageRectagle = (ImageView) findViewById(R.id.imageRectagle);
        imageAlphabetic = (ImageView) findViewById(R.id.imageAlphabetic);
        imagePaleta = (ImageView) findViewById(R.id.imagePaleta);
        imageReturn = (ImageView) findViewById(R.id.imageReturn);
        imageShare = (ImageView) findViewById(R.id.imageShare);

        // Example: if barIconFavoritos is 48 px and webViewBtnMargin is 8 px, height = 78 and
        // width = 48 + 10 + 8 = 66. A touch at x 150 then fails x < 132 but passes x < 198, which
        // picks the third tool, the square.
        height = (int) getResources().getDimension(R.dimen.barIconFavoritos) + 30;
        width = ((int) getResources().getDimension(R.dimen.barIconFavoritos)) + 10 + (int) getResources().getDimension(R.dimen.webViewBtnMargin);

        MyView myView = new MyView(this);

        // Added as the last child, so it draws above imageViewFundo and gets touches first.
        imagemFundo.addView(myView);
    }

    private Context getContextView() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.marcador, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.sairMarcador:
                // Back to Login with CLEAR_TOP, which removes the activities above Login when it
                // is already on the stack. EXIT=true is left for Login to read.
                intent = new Intent(getApplicationContext(), Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            default:
                // Items not handled above go to the framework's own handling.
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    public void compartilhar() {
        RelativeLayout imagemFundo = (RelativeLayout) findViewById(R.id.imagemFundo);
        View rootView = imagemFundo.getRootView();

        LinearLayout linearBtn = (LinearLayout) findViewById(R.id.linearBtn);

        // Height of both bars above the drawing: the action bar plus the button strip.
        int tamanhoBar = this.getActionBar().getHeight() + linearBtn.getHeight();

        // The window drawn whole, then the drawing alone: the bars above it (and the status bar,
        // where the window holds one) are cut off.
        Bitmap tela = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(tela));
        int[] fundo = new int[2];
        imagemFundo.getLocationInWindow(fundo);
        // This works out to imagemFundo's window top plus the strip height. Example: fundo[1] 200,
        // action bar 100, strip 80 gives 200 - 100 + 180 = 280. The crop height is the layout
        // height minus 80, so the crop ends exactly at imagemFundo's bottom edge.
        int topo = fundo[1] - this.getActionBar().getHeight() + tamanhoBar;
        Utils.shareImage(this, Bitmap.createBitmap(tela, 0, topo, tela.getWidth(), imagemFundo.getHeight() - linearBtn.getHeight()));
    }

    @Override
    public void onBackPressed() {
        // Just finishes, so onPause's exit animation plays.
        this.finish();
    }

    /**
     * Drawing layer. It owns every stroke, shape and text, and reads the outer activity's icons
     * and hit sizes.
     */
    class MyView extends View {

        /**
         * Current paint and path. newPaint replaces both, and the new path is always appended to
         * paths, so path is the newest entry there.
         */
        private Paint paint = new Paint();
        private Path path = new Path();

        /**
         * Blue ring that follows the finger during a pencil drag. It is never stored and is
         * cleared on lift.
         */
        private Paint circlePaint = new Paint();
        private Path circlePath = new Path();
        /**
         * Tools 5 to 7 don't draw: a touch under the toolbar with one of them active does nothing
         * but redraw.
         */
        public int tipo = 1; //1-lapis, 2-circulo, 3-retangulo, 4-alfabeto, 5-cor, 6-voltar, 7-compartilhar
        public Button btnReset;
        public ViewGroup.LayoutParams params;
        Context context;
        /**
         * True while the color dialog is open, so that a second tap on the palette doesn't open
         * another. Picking a swatch or pressing Fechar clears it.
         */
        private boolean flagColor;

        /**
         * Color of each stored path. onDraw looks up every entry of paths here.
         */
        private Map<Path, Integer> colorsMap = new HashMap<Path, Integer>();
        private ArrayList<Path> paths = new ArrayList<Path>();
        private ArrayList<Paint> paints = new ArrayList<Paint>();

        /**
         * Text entries kept side by side: index i of paints, textPointX and textPointY describe
         * one text, and texts gives that paint's string.
         */
        private Map<Paint, String> texts = new HashMap<Paint, String>();
        private ArrayList<Float> textPointX = new ArrayList<Float>();
        private ArrayList<Float> textPointY = new ArrayList<Float>();

        // 0-pintura e 1-escrita
        private ArrayList<Integer> controle = new ArrayList<Integer>();

        /**
         * Cursor ring: 4 px blue outline, not filled.
         */
        @SuppressWarnings("deprecation")
        public MyView(Context context) {
            super(context);
            this.context = context;
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);

            btnReset = new Button(context);
            btnReset.setText("Clear Screen");
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            btnReset.setLayoutParams(params);

            btnReset.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empties the current path object only; earlier paths and their undo entries
                    // stay.
                    path.reset();

                    postInvalidate();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the current path with whatever color paint holds, then the cursor ring.
            canvas.drawPath(path, paint);
            canvas.drawPath(circlePath, circlePaint);

            Integer cor;
            // paint is reused for every stored path. Because path is last in paths, the loop
            // leaves paint on that path's color, which newPaint(paint.getColor()) then carries to
            // the next shape.
            for (Path p : paths) {
                cor = colorsMap.get(p);
                paint.setColor(cor);
                canvas.drawPath(p, paint);
            }

            int cont = 0;
            for (Paint p : paints) {
                String s = texts.get(p);

                // cont pairs each paint with its coordinates, so the three lists must stay the
                // same length.
                canvas.drawText(s, textPointX.get(cont), textPointY.get(cont), p);
                cont++;
            }

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // obtendo as coordenadas que indicam que a tela foi tocada
            final float pointX;
            pointX = event.getX();
            final float pointY;
            pointY = event.getY();

            // Below the toolbar strip the touch draws; on or above it, it selects a tool. A y
            // exactly equal to height matches no icon branch.
            if (pointY > height) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (pointY > height) {
                            if (tipo == 1) {
                                // Every press starts a new path, so each pencil stroke is its own
                                // undo step in the current color.
                                newPaint(paint.getColor());
                                path.moveTo(pointX, pointY);

                            } else if (tipo == 2) {
                                newPaint(paint.getColor());
                                // One tap gives one circle of radius 40 px centred on the touch,
                                // as a separate path and undo step.
                                path.addCircle(pointX, pointY, 40, Path.Direction.CW);

                            } else if (tipo == 3) {
                                newPaint(paint.getColor());
                                // Square of side 80 px centred on the touch.
                                RectF rect = new RectF(pointX - 40, pointY - 40, pointX + 40, pointY + 40);
                                path.addRect(rect, Path.Direction.CCW);
                            } else if (tipo == 4) {
                                // pointX and pointY are final so the Ok handler can place the text
                                // where the tap happened, once the user confirms.
                                final EditText input = new EditText(Marcador.this);

                                new AlertDialog.Builder(Marcador.this)
                                        .setTitle("Insira um texto")
                                        .setMessage("")
                                        .setView(input)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Paint p = new Paint();
                                                // Text takes the current pen color, at size 20.
                                                p.setColor(paint.getColor());
                                                p.setTextSize(20);
                                                p.setStyle(Paint.Style.STROKE);
                                                paints.add(p);
                                                texts.put(p, input.getText().toString());
                                                textPointX.add(pointX);
                                                textPointY.add(pointY);
                                                // only a confirmed text becomes an undo step
                                                controle.add(1);
                                                invalidate();
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Do nothing.
                                    }
                                }).show();
                            }
                        }
                        // Returning true for DOWN keeps the MOVE and UP events of this gesture
                        // coming to the view.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (pointY > height) {
                            if (tipo == 1) {
                                // Extends the current stroke and moves the 30 px cursor ring to
                                // the finger.
                                path.lineTo(pointX, pointY);

                                circlePath.reset();
                                circlePath.addCircle(pointX, pointY, 30, Path.Direction.CW);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP: {
                        circlePath.reset();
                    }
                    break;
                    default:
                        // Other actions, such as a cancel, end here unhandled and without a
                        // redraw.
                        return false;
                }
            } else {
                //Icones do menu
                if (pointY < height && pointX < width) {
                    limpaSelecao();
                    imagePencil.setBackgroundColor(getResources().getColor(R.color.colorTema3));
                    tipo = 1;

                } else if (pointY < height && pointX < width * 2) {
                    limpaSelecao();
                    imageCircle.setBackgroundColor(getResources().getColor(R.color.colorTema3));
                    tipo = 2;

                } else if (pointY < height && pointX < width * 3) {
                    limpaSelecao();
                    imageRectagle.setBackgroundColor(getResources().getColor(R.color.colorTema3));
                    tipo = 3;
                } else if (pointY < height && pointX < width * 4) {
                    limpaSelecao();
                    imageAlphabetic.setBackgroundColor(getResources().getColor(R.color.colorTema3));
                    tipo = 4;
                } else if (pointY < height && pointX < width * 5) {
                    limpaSelecao();
                    imagePaleta.setBackgroundColor(getResources().getColor(R.color.colorTema3));

                    // The dialog opens only if none is open. tipo becomes 5 either way.
                    if (!flagColor) {
                        flagColor = true;
                        showColors();
                    }

                    tipo = 5;
                } else if (pointY < height && pointX < width * 6 + 10 + (int) getResources().getDimension(R.dimen.webViewBtnMargin)) {
                    if (controle.size() > 0) {
                        // Only DOWN undoes, so one tap removes one step even if MOVE events follow
                        // in this area.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            limpaSelecao();
                            imageReturn.setBackgroundColor(getResources().getColor(R.color.colorTema3));

                            // A 0 step drops the newest path, emptying it first. A 1 step drops
                            // the newest text's paint and position.
                            if (controle.get(controle.size() - 1) == 0) {
                                colorsMap.remove(colorsMap.size() - 1);

                                Path p = paths.get(paths.size() - 1);
                                p.reset();
                                paths.remove(p);
                            } else if (controle.get(controle.size() - 1) == 1) {
                                paints.remove(paints.size() - 1);
                                texts.remove(texts.size() - 1);
                                textPointX.remove(textPointX.size() - 1);
                                textPointY.remove(textPointY.size() - 1);
                            }

                            controle.remove(controle.size() - 1);
                        }
                    }
                    tipo = 6;
                } else if (pointY < height && pointX < width * 7 + 20 + (int) getResources().getDimension(R.dimen.webViewBtnMargin) * 2) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        limpaSelecao();
                        imageShare.setBackgroundColor(getResources().getColor(R.color.colorTema3));
                        // Also only on DOWN, so one tap shares once.
                        compartilhar();
                        tipo = 7;
                    }
                }
            }

            // Every handled touch, drawing or toolbar, ends in a redraw.
            postInvalidate();
            return true;
        }

        /**
         * Starts a fresh stroke style of 5 px with round joins and logs a 0 step. Picking a color
         * also calls it, which stores an empty path, so the next undo removes that empty entry
         * first.
         */
        public void newPaint(int color) {
            path = new Path();
            paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5f);

            paths.add(path);
            // array que armazena as cores
            colorsMap.put(path, color);
            paint.setColor(color);
            controle.add(0);
        }

        /**
         * Puts every icon back to its own drawable, which wipes the highlight color set on the
         * selected one.
         */
        public void limpaSelecao() {
            imagePencil.setBackgroundResource(R.drawable.ipencil);
            imageCircle.setBackgroundResource(R.drawable.icircle);
            imageRectagle.setBackgroundResource(R.drawable.isquare);
            imageAlphabetic.setBackgroundResource(R.drawable.ialphabetical);
            imagePaleta.setBackgroundResource(R.drawable.ipalette);
            imageReturn.setBackgroundResource(R.drawable.ibackimage);
            imageShare.setBackgroundResource(R.drawable.ishare);
        }

        /**
         * Color picker: four swatch buttons, each both painted and acting in its own color.
         */
        public void showColors() {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the dialog becomes its container through setView.
            View promptsView = li.inflate(R.layout.show_color, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flagColor = false;
                    limpaSelecao();
                }
            });

            // Built before the swatch listeners, which need it to dismiss.
            final AlertDialog alertDialog = alertDialogBuilder.create();


            Button tema = (Button) promptsView.findViewById(R.id.tema);
            tema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen color takes effect through a new path. The dialog closes and the
                    // palette highlight is cleared.
                    newPaint(context.getResources().getColor(R.color.tema));

                    alertDialog.dismiss();

                    flagColor = false;
                    limpaSelecao();
                }
            });

            // The cast needs the swatch's background to be a GradientDrawable, or a
            // ClassCastException is thrown. The swatch is then filled with its color.
            GradientDrawable sd = (GradientDrawable) tema.getBackground();
            sd.setColor(context.getResources().getColor(R.color.tema));

            Button tema2 = (Button) promptsView.findViewById(R.id.tema2);
            tema2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPaint(context.getResources().getColor(R.color.tema2));

                    alertDialog.dismiss();

                    flagColor = false;
                    limpaSelecao();
                }
            });

            GradientDrawable sd2 = (GradientDrawable) tema2.getBackground();
            sd2.setColor(context.getResources().getColor(R.color.tema2));

            Button tema3 = (Button) promptsView.findViewById(R.id.tema3);
            tema3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPaint(context.getResources().getColor(R.color.tema3));

                    alertDialog.dismiss();

                    flagColor = false;
                    limpaSelecao();
                }
            });

            GradientDrawable sd3 = (GradientDrawable) tema3.getBackground();
            sd3.setColor(context.getResources().getColor(R.color.tema3));

            Button tema4 = (Button) promptsView.findViewById(R.id.tema4);
            tema4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPaint(context.getResources().getColor(R.color.tema4));

                    alertDialog.dismiss();

                    flagColor = false;
                    limpaSelecao();
                }
            });

            GradientDrawable sd4 = (GradientDrawable) tema4.getBackground();
            sd4.setColor(context.getResources().getColor(R.color.tema4));

            // Transparent window, so only the inflated layout's own shapes show around the
            // swatches.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        }

    }
}
