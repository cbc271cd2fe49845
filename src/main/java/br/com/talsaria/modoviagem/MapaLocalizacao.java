/*
 * Shows on a Google Map the recorded positions for one phone number, read from the local "viagem"
 * SQLite database. onCreate sets the layout, starts the ads and gets the map. preencheMapa then
 * has verificaRegistro open a cursor over every percurso row that shares the telephone of the row
 * whose _id is ListaContatosLocalizacao.ID_LISTA. Each row with nonzero coordinates becomes a
 * titled marker, and tapping a marker shows its title in a dialog. Ads come in two stages: an
 * interstitial shows as soon as it loads, and a banner is added only after the interstitial is
 * closed, so the lifecycle methods must accept a null adView.
 */
package br.com.talsaria.modoviagem;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;

import br.com.talsaria.modoviagem.configuracoes.ListaContatosLocalizacao;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapaLocalizacao extends FragmentActivity implements Runnable
{
	private GoogleMap map;
	/**
	 * Filled by verificaRegistro and left on its first row; preencheMapa walks it and onDestroy
	 * closes it.
	 */
	private Cursor cursor;
	private String nomeBanco = "viagem";
	private SQLiteDatabase bancoDados = null;		
	private String tag = "Modo viagem";

	private InterstitialAd interstitial;
	private AdView adView;
	
	public static int zoom = 17;
		
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapalocalizacao);
        
        propaganda();
 
        // The map fragment lives in the inflated layout, so this lookup must come after
        // setContentView.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaGeral)).getMap();

        preencheMapa(); 
    }
    
    private void propaganda()
	{
		try
		{
	        interstitial = new InterstitialAd(this);
	        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_ID");
	        
	        AdRequest adRequest = new AdRequest.Builder().build();
	        
	        interstitial.loadAd(adRequest);
	        
	        // The listener chains the two ad stages: onAdLoaded shows the interstitial at once,
	        // and onAdClosed then builds the banner, so no banner appears until the interstitial
	        // is dismissed.
	        interstitial.setAdListener(new AdListener() 
	        {
			    @Override
			    public void onAdLoaded() 
			    {
			        displayInterstitial();
			        super.onAdLoaded();
			    }
			    
			    @Override
			    public void onAdClosed() 
			    {
			        carregaAdView();
			        super.onAdClosed();
			    }
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void displayInterstitial() 
	{
	    // Makes show() do nothing if it is called before loading has finished.
	    if(interstitial.isLoaded()) 
	    {
	        interstitial.show();
	    }
	}
	
	private void carregaAdView()
	{
		try
		{
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			
			// Each call creates a new AdView, appends it to the R.id.propaganda LinearLayout and
			// replaces the adView reference that the lifecycle methods use.
			LinearLayout layout = (LinearLayout)findViewById(R.id.propaganda);
			layout.addView(adView);
		
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
    public void preencheMapa()
    {
		// verificaRegistro returns true only after it has found rows and moved cursor to the first
		// one. The do-while below depends on this, since it reads a row before advancing.
		if(verificaRegistro())
		{
			Log.d(tag, "Total de registro " + cursor.getCount());
	    
        	double  latitude,
        			longitude;
        
		    String
			    	data, hora;
	    
	    // Repeats the lookup from onCreate in case the map was not available then.
	    if(map == null)
	    {    	
	    	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaGeral)).getMap();
	    }
	    do
	    {
	    	Log.d(tag, "Existe registro ");
	    	// Coordinates are stored as text and parsed here; a value that is not a number makes
	    	// parseDouble throw NumberFormatException.
	    	latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
	        longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
	        data = cursor.getString(cursor.getColumnIndex("dataRecebimento"));
	        hora = cursor.getString(cursor.getColumnIndex("hora"));
	        // Rows where either coordinate is exactly 0 are skipped; for example, latitude "0"
	        // with longitude "-46.6" adds no marker.
	        if(latitude != 0 && longitude != 0)
	        {
		        LatLng coordinate = new LatLng(latitude, longitude);
		        map.addMarker(new MarkerOptions().position(coordinate).title("Data: " + data + " - Hora: "+  hora + " Latitude: " + latitude + " Longitude: " + longitude));
		        
		        // Each plotted row sends the camera to its point at zoom 15, so the camera ends on
		        // the last plotted position in cursor order.
		        CameraPosition cameraPosition = new CameraPosition.Builder()
		        .target(coordinate)
		        .zoom(15)
		        .build();
		        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		        
		        // This runs inside the loop, so the one listener is set again for every plotted
		        // row and serves all markers. Returning false lets the map's default marker
		        // handling run as well.
		        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
		        {
		        	@Override
					public boolean onMarkerClick(Marker marcador)
					{
						mostraMensagem("Info", marcador.getTitle());
						return false;
					}
				});
	        }
	      }while(cursor.moveToNext());
        }
    }
       	
	public void mostraMensagem(String titulo, String msg)
	{
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
    	mensagem.setTitle(titulo);
    	mensagem.setMessage(msg);
    	mensagem.setNeutralButton("OK", null);
    	mensagem.show();
	}
	
	private boolean verificaRegistro()
	{
    	// The lookup has two steps: the row with _id ID_LISTA supplies a telephone, then every row
    	// with that telephone is loaded into cursor.
    	boolean existeRegistro = true;
    	try
    	{
        	bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
        	
        	Cursor c = bancoDados.rawQuery("SELECT * FROM percurso WHERE _id = ?", new String[]{String.valueOf(ListaContatosLocalizacao.ID_LISTA)});
        	if(c.getCount() == 0)
        	{
        		existeRegistro = false;
        	}else
        	{
        		c.moveToFirst();
        		String numero = c.getString(c.getColumnIndex("telefone"));
        		// If the telephone column is null, String.valueOf makes it the text "null", which
        		// only matches rows that store that literal text.
        		cursor = bancoDados.rawQuery("SELECT * FROM percurso WHERE telefone = ?", new String[]{String.valueOf(numero)});
            	if(cursor.getCount() == 0)
            	{
            		existeRegistro = false;
            	}else
            	{
            		cursor.moveToFirst();
            	}
        	}
        	c.close();
    	}catch (Exception e) 
        {
        	Log.d(tag, "Não foi possivel verificar se existe dados no banco " + e);
        	// Any exception, such as a missing percurso table, is logged and reported as no
        	// records.
        	existeRegistro = false;
        } finally
        {
    		if(bancoDados != null)
    		{
    			bancoDados.close();
    		}
        }
    	return existeRegistro;
    }
		
	@Override
	public void run() 
	{	
		
	}
	
	@Override
	public void onPause()
	{
		// adView stays null until the interstitial has been closed, which is why this method,
		// onResume and onDestroy all check for null.
		if(adView != null)
		{
			adView.pause();
		}		
		super.onPause();
	}
	
	/** Chamada se após uma interrupção, o usuário reabre este app */
	@Override
	public void onResume()
	{
		super.onResume();
		if(adView != null)
		{
			adView.resume();
		}
	}
	
	/** Chamada antes de o app ser destruído */
	@Override
	public void onDestroy()
	{
		if(adView != null)
		{
			adView.destroy();
		}		
		if(cursor != null)
		{
			cursor.close();
		}
		super.onDestroy();
	}
}
