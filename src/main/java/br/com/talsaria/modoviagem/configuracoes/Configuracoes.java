/*
 * Declares an empty class with no fields, methods or constructors.
 */
package br.com.talsaria.modoviagem.configuracoes;

public class Configuracoes
{
}
