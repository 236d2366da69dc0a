package br.com.pelratix.bim.paintroid;

import br.com.pelratix.bim.Marcador;

/**
 * Editor de marcações da captura de tela aberto pelo WebViewSmartTab: é o próprio Marcador, que lê
 * temporary_file.png gravado por Utils.printScreenView.
 */
public class MainActivity extends Marcador {
}
