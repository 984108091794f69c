package it.gread.appsilvelox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Param;

import java.util.ArrayList;
import java.util.Iterator;

public class LoadConfigActivity extends Activity {

    AlertDialog alert;

    boolean config;

    int tipo = 1;
    int motore = 0;
    int altezza = 0;
    int larghezza = 0;

    int manovra_completa_Silvelox_200[];
    int sgancio_pannelli_Silvelox_200[];
    int manovra_completa_Silvelox_45[];
    int sgancio_pannelli_Silvelox_45[];
    int manovra_completa_Delta[];
    int sgancio_pannelli_Delta[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_config);

        Bundle bundle = getIntent().getExtras();
        config = bundle.getBoolean("config");

        DataClass obj = DataClass.getInstance(getApplicationContext());

        tipo = DataClass.paramInList(obj.config_param_list, '/').value;

        motore = DataClass.paramInList(obj.config_param_list, '0').value;
        altezza = DataClass.paramInList(obj.config_param_list, '1').value;
        larghezza = DataClass.paramInList(obj.config_param_list, '2').value;

        updateTipo(tipo);
        updateMotore(motore);

        Button b = (Button)findViewById(R.id.btnUnitaMisura);
        if (obj.useSI)
            b.setText(getString(R.string.MILLIMETRI));
        else
            b.setText(getString(R.string.POLLICI));

        TextView t = (TextView)findViewById(R.id.txtSeriale);
        if (obj.seriale != 0xFFFFFFFFl)
            t.setText(getString(R.string.LABEL_SERIAL) + ": " + obj.seriale);
        else {
            t.setText(getString(R.string.LABEL_SERIAL) + ": ---");
        }

        manovra_completa_Silvelox_45 = new int[]{500,520,540,560,580,600,630,640,660,680,700,720,740,760,780,800,820,840,860,880,900};
        manovra_completa_Silvelox_200 = new int[]{555,555,555,555,575,595,615,635,655,675,695,715,735,755,775,795,815,835,855,875,895};
        manovra_completa_Delta = new int[]{550,550,550,550,570,590,610,630,650,670,690,710,730,750,770,790,810,830,850,870,890};

        sgancio_pannelli_Silvelox_45 = new int[]{300,310,320,330,340,350,360,370,380,390,400,410,420,440,460,480,500,520,540,560,580};
        sgancio_pannelli_Silvelox_200 = new int[]{325,325,325,325,335,345,355,365,375,385,395,405,415,435,455,475,495,515,535,555,575};
        sgancio_pannelli_Delta = new int[]{330,330,330,330,350,370,390,410,430,450,470,490,510,530,550,570,590,610,630,650,670};

        BluetoothManager.load_activity = this;

        updateCombo();
    }

    public void changeTipo(View view) {
        final CharSequence[] items = {getString(R.string.PORTA_DELTA),
                                      getString(R.string.PORTA_SILVELOX)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                    tipo = 1;
                else
                    tipo = 0;
                updateTipo(tipo);
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    public void updateTipo(int index) {

        Button b = (Button)findViewById(R.id.btnTipo);

        switch (index) {
            case 0:
                b.setText(getString(R.string.PORTA_SILVELOX));
                break;
            case 1:
                b.setText(getString(R.string.PORTA_DELTA));
                break;
        }
    }

    public void changeMotore(View view) {
        final CharSequence[] items = {getString(R.string.MOTORE_45W),
                                      getString(R.string.MOTORE_200W)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                motore = item;
                updateMotore(item);
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    public void updateMotore(int index) {

        Button b = (Button)findViewById(R.id.btnMotore);

        switch (index) {
            case 0:
                b.setText(getString(R.string.MOTORE_45W));
                break;
            case 1:
                b.setText(getString(R.string.MOTORE_200W));
                break;
        }
    }

    public void changeUnitaMisura(View view) {
        final CharSequence[] items = {getString(R.string.MILLIMETRI),
                                      getString(R.string.POLLICI)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                updateUnitaMisura(item);
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    public void updateUnitaMisura(int index) {

        Button b = (Button)findViewById(R.id.btnUnitaMisura);

        DataClass obj = DataClass.getInstance(getApplicationContext());

        switch (index) {
            case 0:
                b.setText(getString(R.string.MILLIMETRI));
                obj.useSI = true;
                break;
            case 1:
                b.setText(getString(R.string.POLLICI));
                obj.useSI = false;
                break;
        }

        updateCombo();
    }

    public void changeAltezza(View view) {

        CharSequence[] items;

        DataClass obj = DataClass.getInstance(getApplicationContext());

        if (obj.useSI) {
            items = new CharSequence[obj.dataArrayHeightMetrico.length];
            for (int i = 0; i < obj.dataArrayHeightMetrico.length; i++) {
                items[i] = "" + obj.dataArrayHeightMetrico[i];
            }
        }
        else {
            items = obj.dataArrayHeightImperiale;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                DataClass obj = DataClass.getInstance(getApplicationContext());
                altezza = obj.dataArrayHeightMetrico[item];
                updateCombo();
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    public void changeLarghezza(View view) {

        CharSequence[] items;

        DataClass obj = DataClass.getInstance(getApplicationContext());

        if (obj.useSI) {
            items = new CharSequence[obj.dataArrayWidthMetrico.length];
            for (int i = 0; i < obj.dataArrayWidthMetrico.length; i++) {
                items[i] = "" + obj.dataArrayWidthMetrico[i];
            }
        }
        else {
            items = obj.dataArrayWidthImperiale;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                DataClass obj = DataClass.getInstance(getApplicationContext());
                larghezza = obj.dataArrayWidthMetrico[item];
                updateCombo();
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    public void loadConfig(View view) {

        final Button btnLoadConfig = (Button) findViewById(R.id.btnLoadConfig);
        btnLoadConfig.setEnabled(false);

        if (altezza != 0 && larghezza != 0) {

            if ((tipo == 0 && motore == 0) ||
                (altezza != 1980 && altezza != 2030 && altezza != 2080)) {
                prepareConfig();

            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.NO_TEST_VALUE_TEXT))
                        .setTitle(R.string.NO_TEST_VALUE_TITLE)
                        .setNeutralButton(R.string.NO_TEST_VALUE_OK_BUTTON, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                    prepareConfig();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                btnLoadConfig.setEnabled(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // dismissed with back or outside the dialog
                                btnLoadConfig.setEnabled(true);
                            }
                        });
                builder.create();

                builder.show();
            }
        }
        else {
            // Let the user retry once the missing values are chosen
            btnLoadConfig.setEnabled(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.MISS_VALUE_TEXT))
                    .setTitle(R.string.MISS_VALUE_TITLE)
                    .setNeutralButton(R.string.MISS_VALUE_OK_BUTTON, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.create();

            builder.show();
        }
    }

    public void prepareConfig() {

        Button btnLoadConfig = (Button) findViewById(R.id.btnLoadConfig);
        btnLoadConfig.setEnabled(false);

        DataClass obj = DataClass.getInstance(getApplicationContext());

        obj.param_to_write_list = new ArrayList<Param>(obj.param_to_read_list.size());

        Param src;
        for (Iterator<Param> iterator = obj.param_to_read_list.iterator(); iterator.hasNext(); ) {
            src = iterator.next();
            obj.param_to_write_list.add(new Param(src));
        }

        Param par;

        par = DataClass.paramInList(obj.param_to_write_list, '0');
        par.value = motore;

        par = DataClass.paramInList(obj.param_to_write_list, '/');
        par.value = tipo;

        par = DataClass.paramInList(obj.param_to_write_list, '1');
        par.value = altezza;

        par = DataClass.paramInList(obj.param_to_write_list, '2');
        par.value = larghezza;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0002');
        par.value = 3500;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0003');
        par.value = 40;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0004');
        par.value = 614;

        par = DataClass.paramInList(obj.param_to_write_list, '%');
        par.value = 5000;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0005');
        par.value = 700;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0007');
        par.value = 614;

        par = DataClass.paramInList(obj.param_to_write_list, '\b');
        par.value = 1024;

        par = DataClass.paramInList(obj.param_to_write_list, '\r');
        par.value = 3000;

        par = DataClass.paramInList(obj.param_to_write_list, '\u000f');
        par.value = 300;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0011');
        par.value = 15;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0016');
        par.value = 1500;

        par = DataClass.paramInList(obj.param_to_write_list, '\u001b');
        par.value = 45000;

        par = DataClass.paramInList(obj.param_to_write_list, '\u001c');
        par.value = 10;

        par = DataClass.paramInList(obj.param_to_write_list, '\u001f');
        par.value = 0;

        par = DataClass.paramInList(obj.param_to_write_list, '!');
        par.value = 10000;

        par = DataClass.paramInList(obj.param_to_write_list, '"');
        par.value = 30000;

        par = DataClass.paramInList(obj.param_to_write_list, '#');
        par.value = 300;

        par = DataClass.paramInList(obj.param_to_write_list, '4');
        par.value = 0;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0018');
        par.value = 0;

        par = DataClass.paramInList(obj.param_to_write_list, '$');
        par.value = 0;

        par = DataClass.paramInList(obj.param_to_write_list, '3');
        par.value = 1;

        par = DataClass.paramInList(obj.param_to_write_list, ' ');
        par.value = 0;

        par = DataClass.paramInList(obj.param_to_write_list, '5');
        par.value = 0;

        int index_height = (altezza - 1980) / 50;

        int sgancio_pannelli;
        int manovra_completa;

        if (motore == 0 && tipo == 0) {

            par = DataClass.paramInList(obj.param_to_write_list, '\u0013');
            par.value = 1433;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0015');
            par.value = 2048;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0001');
            par.value = 2048;

            par = DataClass.paramInList(obj.param_to_write_list, '\0');
            par.value = 1638;

            par = DataClass.paramInList(obj.param_to_write_list, '+');
            par.value = 2048;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000b');
            par.value = 1433;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000e');
            par.value = 1638;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0010');
            par.value = 1024;

            par = DataClass.paramInList(obj.param_to_write_list, '.');
            par.value = 178;

            par = DataClass.paramInList(obj.param_to_write_list, '-');
            par.value = 153;

            par = DataClass.paramInList(obj.param_to_write_list, '(');
            par.value = 153;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0012');
            par.value = 819;

            sgancio_pannelli = sgancio_pannelli_Silvelox_45[index_height];
            manovra_completa = manovra_completa_Silvelox_45[index_height];

        }
        else if (motore == 1 && tipo == 0) {

            par = DataClass.paramInList(obj.param_to_write_list, '\u0013');
            par.value = 1024;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0015');
            par.value = 1433;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0001');
            par.value = 1433;

            par = DataClass.paramInList(obj.param_to_write_list, '\0');
            par.value = 1126;

            par = DataClass.paramInList(obj.param_to_write_list, '+');
            par.value = 1433;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000b');
            par.value = 1024;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000e');
            par.value = 1126;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0010');
            par.value = 819;

            par = DataClass.paramInList(obj.param_to_write_list, '.');
            par.value = 204;

            par = DataClass.paramInList(obj.param_to_write_list, '-');
            par.value = 178;

            par = DataClass.paramInList(obj.param_to_write_list, '(');
            par.value = 178;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0012');
            par.value = 819;

            sgancio_pannelli = sgancio_pannelli_Silvelox_200[index_height];
            manovra_completa = manovra_completa_Silvelox_200[index_height];

        }
        else {

            par = DataClass.paramInList(obj.param_to_write_list, '\u0015');
            par.value = 1843;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0001');
            par.value = 1843;

            par = DataClass.paramInList(obj.param_to_write_list, '\0');
            par.value = 1331;

            par = DataClass.paramInList(obj.param_to_write_list, '+');
            par.value = 1843;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000b');
            par.value = 1638;

            par = DataClass.paramInList(obj.param_to_write_list, '\u000e');
            par.value = 1638;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0010');
            par.value = 614;

            par = DataClass.paramInList(obj.param_to_write_list, '.');
            par.value = 178;

            par = DataClass.paramInList(obj.param_to_write_list, '-');
            par.value = 216;

            par = DataClass.paramInList(obj.param_to_write_list, '(');
            par.value = 153;

            if (motore == 0) {
                par = DataClass.paramInList(obj.param_to_write_list, '\u0012');
                par.value = 819;
                par = DataClass.paramInList(obj.param_to_write_list, '\u0013');
                par.value = 1433;
            }
            else {
                par = DataClass.paramInList(obj.param_to_write_list, '\u0012');
                par.value = 1024;
                par = DataClass.paramInList(obj.param_to_write_list, '\u0013');
                par.value = 921;
            }

            sgancio_pannelli = sgancio_pannelli_Delta[index_height];
            manovra_completa = manovra_completa_Delta[index_height];

        }

        par = DataClass.paramInList(obj.param_to_write_list, ')');
        par.value = sgancio_pannelli;

        par = DataClass.paramInList(obj.param_to_write_list, '\u0017');
        par.value = manovra_completa;

        if (tipo == 0) {

            par = DataClass.paramInList(obj.param_to_write_list, '\f');
            par.value = sgancio_pannelli;

            par = DataClass.paramInList(obj.param_to_write_list, ',');
            par.value = sgancio_pannelli + 60;

            par = DataClass.paramInList(obj.param_to_write_list, '\t');
            par.value = sgancio_pannelli + 60;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0006');
            par.value = manovra_completa - 40;

        }
        else {

            par = DataClass.paramInList(obj.param_to_write_list, '\f');
            par.value = sgancio_pannelli + 20;

            par = DataClass.paramInList(obj.param_to_write_list, ',');
            par.value = sgancio_pannelli + 50;

            par = DataClass.paramInList(obj.param_to_write_list, '\t');
            par.value = sgancio_pannelli + 50;

            par = DataClass.paramInList(obj.param_to_write_list, '\u0006');
            par.value = manovra_completa - 30;

        }

        if (config) {
            BluetoothManager.tab.riconfig = true;
            BluetoothManager.write(BluetoothManager.writeConfigStatusCommand, 3);
        }
        else
            BluetoothManager.tab.writeConfig();
    }

    public void configWrittenCorrectly() {

        this.runOnUiThread(new Runnable() {
            public void run() {

                Button btnLoadConfig = (Button) findViewById(R.id.btnLoadConfig);
                btnLoadConfig.setEnabled(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothManager.load_activity);

                builder.setMessage(getString(R.string.CONFIGLOAD_UPDATED_TEXT))
                        .setTitle(R.string.CONFIGLOAD_UPDATED_TITLE)
                        .setNeutralButton(R.string.CONFIGLOAD_UPDATED_OK_BUTTON, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                BluetoothManager.load_activity.finish();

                            }
                        });

                builder.create();
                builder.show();
            }
        });

    }

    public void updateCombo() {

        Button btnAltezza = (Button)findViewById(R.id.btnAltezza);
        Button btnLarghezza = (Button)findViewById(R.id.btnLarghezza);

        DataClass obj = DataClass.getInstance(getApplicationContext());

        if (obj.useSI) {
            btnAltezza.setText("" + altezza + " mm");
            btnLarghezza.setText("" + larghezza + " mm");
        }
        else {
            // 0 (not chosen yet) has no row in the tables
            btnAltezza.setText(altezza == 0 ? "0''" : obj.dataArrayHeightImperiale[(altezza - 1980) / 50]);
            btnLarghezza.setText(larghezza == 0 ? "0''" : obj.dataArrayWidthImperiale[(larghezza - 2020) / 50]);
        }
    }

    public void onBackPressed() {
        if (config)
            super.onBackPressed();
        else {
            BluetoothManager.tab.disconnection_forced_by_user = true;
            BluetoothManager.tab.finish();
            Intent tab_intent = new Intent(this, ConnectActivity.class);
            startActivity(tab_intent);
            finish();
        }
    }

}
