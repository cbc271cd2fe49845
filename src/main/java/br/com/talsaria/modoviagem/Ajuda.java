/*
 * Shows the help layout and closes when its back button is tapped, returning to the screen below
 * it in the task.
 */
package br.com.talsaria.modoviagem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Tela de ajuda: explica como usar o Modo Viagem.
 */
public class Ajuda extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajuda);

		findViewById(R.id.btnVoltarAjuda).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
