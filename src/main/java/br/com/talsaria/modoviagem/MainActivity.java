/*
 * Main screen of the travel mode: it wires buttons to the contacts, timer, location, help and map
 * screens and turns the background GPS service on or off through a checkbox whose state is kept by
 * BancoSql. onCreate fixes the order: it restores the checkbox from the database, makes sure the
 * tables and a default SMS interval exist, starts location listeners, and only then attaches the
 * click and check listeners. Enabling the checkbox requires saved contacts, starts ServicoGps and
 * may offer to text those contacts. An interstitial ad loads on start, and a banner is added only
 * after that interstitial is closed.
 */
package br.com.talsaria.modoviagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.talsaria.modoviagem.configuracoes.ListaContatosLocalizacao;
import br.com.talsaria.modoviagem.configuracoes.ListaContatosSelecionados;
import br.com.talsaria.modoviagem.listener.Localizacao;
import br.com.talsaria.modoviagem.servico.ServicoGps;
import br.com.talsaria.modoviagem.sql.BancoSql;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	/**
	 * Column and table names of the location table written by ControleLocalizacao and the contact
	 * tables, kept public and static so other classes use the same strings.
	 */
	public static String KEY_TABELA = "percurso";
	public static String KEY_TELEFONE = "telefone";
	public static String KEY_DATA = "dataRecebimento";
	public static String KEY_LATITUDE = "latitude";
	public static String KEY_LONGITUDE = "longitude";
	public static String KEY_HORA = "hora";
	public static String KEY_CONTATOS = "contatosSel";
	public static String KEY_NOME = "nome";
	public static String KEY_NUMERO = "numero";
	public static double PRECISAO, DATA_HORA;
	public static Double LATITUDE, LONGITUDE;
	private LocationManager locationManager;
	public static LocationListener minhaLocalizacao;
	private static Localizacao listenerRede;
	private static Localizacao listenerGps;
	private Button btnLocalizar;
	private Button btnMapa;
	private Button btnAjuda;
	private Button btnContatos;
	private Button btnTempo;
	private CheckBox checkAtivo;
	protected int hora;
	protected int minuto;
	static String tag = "Modo viagem";
	private AdView adView;
	private InterstitialAd interstitial;
	static final int HORA_DIALOG_ID = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		propaganda();

		btnMapa = (Button) findViewById(R.id.btnVoltarAjuda);
		btnContatos = (Button) findViewById(R.id.btnSelecionarContatos);
		btnTempo = (Button) findViewById(R.id.btnTempo);
		btnLocalizar = (Button) findViewById(R.id.btnLocalizar);
		btnAjuda = (Button) findViewById(R.id.btnAjuda);
		checkAtivo = (CheckBox) findViewById(R.id.checkAtiva);
		
		// Runs before verificaAtivo attaches the checkbox listener, so restoring the checked state
		// here starts the service without re-running the activation checks or the SMS prompt.
		verificaAtivado();

		new BancoSql(this).criaBanco();
		new BancoSql(this).criaTabelaContatos();

		// When no SMS interval is stored, a default of 0 hours 5 minutes is saved as the unpadded
		// text "0:5".
		if (!new BancoSql(this).verificaRegistroSms()) {
			hora = 0;
			minuto = 5;
			new BancoSql(this).inserirTempo(hora + ":" + minuto);
		}

		minhaLocalizacao();
		chamaMapa();
		verificaAtivo();
		clickContatos();
		clickTempo();
		clickLocalizacao();
		clickAjuda();

	}

	private void propaganda() {
		try {
			interstitial = new InterstitialAd(this);

			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.loadAd(adRequest);

			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it finishes loading, so it can appear
					// over the screen right after launch.
					displayInterstitial();
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					// The banner is created only here; if the interstitial never loads or is never
					// closed, adView stays null and the lifecycle methods below skip it.
					carregaAdView();
					super.onAdClosed();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private void carregaAdView() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			// Adds the banner to the propaganda layout; each call adds another AdView to that
			// layout.
			LinearLayout layout = (LinearLayout) findViewById(R.id.propaganda);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void clickAjuda(){
		btnAjuda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Ajuda.class));
			}
		});
	}

	private void clickContatos() {
		btnContatos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						ListaContatosSelecionados.class));
			}
		});
	}

	private void clickTempo() {
		btnTempo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TempoSms.class));
			}
		});
	}

	private void clickLocalizacao() {
		btnLocalizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						ListaContatosLocalizacao.class));
			}
		});
	}

	/**
	 * The checkbox and the service follow the stored flag: when active, ServicoGps is started
	 * again on every creation of this screen.
	 */
	public void verificaAtivado() {
		if (new BancoSql(this).verificaAtivado()) {
			checkAtivo.setChecked(true);
			Intent intent = new Intent(this, ServicoGps.class);
			startService(intent);
		} else {
			checkAtivo.setChecked(false);
		}
	}

	public void verificaGps() {
		if (!statusGps()) {
			mostraMensagem("ATENÇÃO", "Seu GPS está desabilitado!");
		}
	}

	/**
	 * LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers, so any
	 * non-empty value returns true: "network" alone counts as on even with GPS off.
	 */
	public boolean statusGps() {
		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.d(tag, "STATUS " + provider);
		if (provider != null && !provider.equals("")) {
			return true;
		} else
			return false;
	}

	public void verificaAtivo() {

		checkAtivo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							BancoSql banco = new BancoSql(MainActivity.this);
							// Activation needs at least one saved contact; otherwise a message is
							// shown and the box is unchecked, which fires this listener again with
							// false and calls desativar.
							if (banco.verificaRegistroContatos()) {
								banco.ativar();
								Intent intent = new Intent(MainActivity.this,
										ServicoGps.class);
								startService(intent);
								// verificaGps warns when no provider is enabled, and the SMS
								// prompt is offered only when some provider is enabled.
								verificaGps();
								if (statusGps()) {
									mostraSimNao();
								}

							} else {
								mostraMensagem(
										getString(R.string.info_contato),
										getString(R.string.msg_contato));
								checkAtivo.setChecked(false);
							}
						} else {
							new BancoSql(MainActivity.this).desativar();
						}
					}
				});
	}

	public void chamaMapa() {
		btnMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only the GPS provider is checked here; with just network location on, the user
				// is sent to the location settings instead of the map.
				boolean enabled = service
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!enabled) {
					Toast.makeText(MainActivity.this, "GPS desabilitado",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);

				} else {
					Intent i = new Intent(getBaseContext(), Mapa.class);
					startActivity(i);
				}
			}
		});
	}

	public void mostraMensagem(String titulo, String msg) {
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
		mensagem.setTitle(titulo);
		mensagem.setMessage(msg);
		mensagem.setNeutralButton("OK", null);
		mensagem.show();
	}

	/**
	 * Builds a toast from toast_layout with the given text and duration but does not show it; the
	 * caller must call show.
	 */
	public Toast getToastCustomizado(String texto, int tempo) {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.textoToast);

		text.setText(texto);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(tempo);
		toast.setView(layout);
		return toast;
	}

	/**
	 * Returns true when the mobile network is connected, else when Wi-Fi is connected; any
	 * exception, for example a device with no mobile or Wi-Fi network info, yields false.
	 */
	public static boolean Conectado(Context context) {

		boolean conectado = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The mobile check is null-guarded, but the Wi-Fi lookups below are not, so a missing
			// Wi-Fi info throws and lands in the catch.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnected()) {
				Log.d(tag,
						"Status de conexão 3G: "
								+ cm.getNetworkInfo(
										ConnectivityManager.TYPE_MOBILE)
										.isConnected());
			} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected()) {
				Log.d(tag,
						"Status de conexão Wifi: "
								+ cm.getNetworkInfo(
										ConnectivityManager.TYPE_WIFI)
										.isConnected());

			} else {
				Log.e(tag,
						"Status de conexão Wifi: "
								+ cm.getNetworkInfo(
										ConnectivityManager.TYPE_WIFI)
										.isConnected());
				Log.e(tag,
						"Status de conexão 3G: "
								+ cm.getNetworkInfo(
										ConnectivityManager.TYPE_MOBILE)
										.isConnected());
				conectado = false;
			}

		} catch (Exception e) {
			Log.e(tag, e.getMessage());
			conectado = false;
		}

		return conectado;

	}

	public void mostraSimNao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Deseja notificar seus cotatos que você ativou o Modo Viagem? \nUma mensagem de aviso será enviada para os contatos selecionador.")
				.setCancelable(false)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int id) {
						enviaSms();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void enviaSms() {

		new BancoSql(this).enviaSms();

	}

	private void minhaLocalizacao() {

		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = service.isProviderEnabled(LocationManager.GPS_PROVIDER),
				wifi = service
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!gps && !wifi) {
			Toast.makeText(this, "Localização indisponivel", Toast.LENGTH_LONG)
					.show();
		}

		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Listeners are static, so they survive this activity and are built once, holding the
			// first activity that created them.
			if (listenerRede == null) {
				listenerRede = new Localizacao(this);
			}
			// Zero minimum time and distance ask for every update the provider delivers;
			// registration is attempted even when the toast above reported both providers off.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, listenerRede);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (listenerGps == null) {
				listenerGps = new Localizacao(this);
			}
			// Network and GPS updates go to separate listeners, and a failure registering GPS
			// shows a toast while network updates stay registered.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, listenerGps);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "GPS não localizado!", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onPause() {
		// adView is null until the first interstitial is closed, so pause, resume and destroy are
		// skipped before then.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

}
