/*
 * Lets the user pick an hour-and-minute value on a 24-hour TimePicker and store it through
 * BancoSql. init fills the picker from the stored value when verificaRegistroSms reports one, and
 * with 0:00 otherwise. Save copies the picker into the static hora and minuto, formats them as
 * "h:m", updates the existing record or inserts a new one, then closes the screen; back only
 * closes it. A banner ad loads into R.id.propaganda separately from the rest.
 */
package br.com.talsaria.modoviagem;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.talsaria.modoviagem.sql.BancoSql;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TempoSms extends Activity
{
	/**
	 * These are public and static, so the last picked or loaded value outlives this activity and
	 * other classes can see it; it is 0:00 until something sets it.
	 */
	public static int hora = 0;
	public static int minuto = 0;
	
    private Button btnSalvar;
    private Button btnVoltar;
    private TimePicker tempo;

	private AdView adView;

	private String tag = "Modo Viagem";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temposms);

        try
		{
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.propaganda);
			layout.addView(adView);								
		
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}catch(Exception e)
		{
			e.printStackTrace();
		}	

	    tempo = (TimePicker) findViewById(R.id.timePickerHora);
	        
		btnSalvar = (Button) findViewById(R.id.btnSalvaHora);
		btnVoltar = (Button) findViewById(R.id.btnVoltaHora);
		
		clickSalvar();
		clickVoltar();
		
		// init writes to the picker, so it must run after tempo has been bound.
		init();
    }
        
	/*
	 * inicializa o timepicker
	 * */
	public void init()
	{
		// The 24-hour view keeps hours in 0 to 23, so the stored text needs no AM/PM marker.
		tempo.setIs24HourView(true);
		
		if(verificaSeExiste())
		{
			// verificaSeExiste has just loaded the saved interval into the static fields.
			tempo.setCurrentHour(hora);
			tempo.setCurrentMinute(minuto);
		}else
		{
			tempo.setCurrentHour(0);
			tempo.setCurrentMinute(0);
		}
	}
	
	/**
	 * Evento salva hora
	 * */
	private void clickSalvar()
	{
		btnSalvar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
    			// The static fields are updated before inserirIntervalo runs, because it reads
    			// them to build the stored text.
    			hora = tempo.getCurrentHour();
    			minuto = tempo.getCurrentMinute();
    			inserirIntervalo();
			}
		});
	}
	
	/**
	 * Evento voltar
	 * */
	private void clickVoltar()
	{
		btnVoltar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	public void getHora()
	{
		tempo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() 
		{	
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
			{
				hora = hourOfDay;
				minuto = minute;
				Toast.makeText(getBaseContext(), hourOfDay + ":" + minute, Toast.LENGTH_LONG).show();
			}
		});
	}
		
	/***
	 * Inseri intervalo no banco
	 * */
	public void inserirBanco(String hora)
    {    	
    	new BancoSql(this).inserirTempo(hora);
    	Toast.makeText(this, "Inserido com sucesso!", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Altera o intervalo no banco
     * */
    public void alteraBanco(String hora)
    {
    	new BancoSql(this).alterarTempo(hora);
    	Toast.makeText(this, "Alterado com sucesso!", Toast.LENGTH_LONG).show();
    }
    
    public void inserirIntervalo()
    {
    	// There is no zero padding: 1 hour 5 minutes is stored as "1:5", and 13 hours 30 minutes
    	// as "13:30".
    	String horaBanco = hora + ":" + minuto;
    	
    	// Existence is checked again when saving, so the choice between update and insert follows
    	// the database at that moment, not as it was when the screen opened.
    	if(verificaSeExiste())
    	{
    		alteraBanco(horaBanco);
    	}else
    	{
    		inserirBanco(horaBanco);
    	}
    	
    	Log.d(tag, "HORA SALVA " + horaBanco);
    	// finish runs after both branches, so saving always closes the screen.
    	finish();
    }
    
	/***
	 * verifica se existe algum registro no banco
	 */
	private boolean verificaSeExiste()
	{
		return new BancoSql(this).verificaRegistroSms();
	}
	
	/** Chamada quando se deve parar a atividade, mas não destruí-la. */
	@Override
	public void onPause()
	{
		// adView is null only if creating it in onCreate threw.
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
		super.onDestroy();
	}
}
