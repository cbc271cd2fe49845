/*
 * Launches the main screen under Robolectric with native graphics, walks its view tree to print
 * each text and checkbox state, and renders the decor view into a PNG file.
 */
package br.com.talsaria.modoviagem;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import aparelho.ProvedorContatos;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric, the host, launches MainActivity as the phone's launcher
 * would, with the contacts stand-in in place; this prints what the main screen shows and saves a
 * picture of it as target/tela-principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

	@Test
	public void iniciaOApp() throws Exception {
		// The contacts provider is registered before the activity is built, so queries the screen
		// makes on ContactsContract reach ProvedorContatos.
		Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs work posted during setup, so the printed text and the
		// picture reflect the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View raiz = tela.getWindow().getDecorView();
		imprime(raiz);
		Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagem));
		// The path is relative to the working directory, so the target folder must exist there or
		// the stream fails to open.
		File arquivo = new File("target/tela-principal.png");
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Imagem da tela: " + arquivo.getAbsolutePath());
	}

	private void imprime(View view) {
		// CheckBox is tested before TextView because it is a TextView subclass; in the other
		// order, boxes would print without their state.
		if (view instanceof CheckBox) {
			CheckBox caixa = (CheckBox) view;
			System.out.println((caixa.isChecked() ? "[x] " : "[ ] ") + caixa.getText());
		} else if (view instanceof TextView) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprime(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
