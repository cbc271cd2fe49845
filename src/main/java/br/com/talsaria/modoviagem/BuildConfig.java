package br.com.talsaria.modoviagem;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
