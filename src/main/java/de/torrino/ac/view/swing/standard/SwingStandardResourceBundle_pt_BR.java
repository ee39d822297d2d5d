/*
 * Supplies Brazilian Portuguese display texts and icon references for the viewer as a
 * ListResourceBundle, covering only part of the German key set. It includes the table headers, the
 * pick-result close button, the view labels, and the toolbar state and action entries up to
 * clearSelectionAction. getBundle selects it for the pt_BR locale by its name suffix. A key it
 * does not list, such as tableItemImage or markerUnsupported, is looked up in its parent bundles
 * of the same family, ending at the base bundle. A key that none of them has makes getObject throw
 * MissingResourceException.
 */
package de.torrino.ac.view.swing.standard;

import java.util.ListResourceBundle;

/**
 * SwingStandardResourceBundle in Portuguese/Brasil.
 */
public class SwingStandardResourceBundle_pt_BR extends ListResourceBundle
{
	/**
	 * Rows follow the same rules as the German table: a String key first, a non-null value second,
	 * and keys matched exactly and case-sensitively. The comma after the last row is legal in a
	 * Java array initializer, so rows can be appended without touching it. The MNEMO value F is
	 * the first letter of the button text Fechar. Each ICON value names the same class and
	 * resource path as the German bundle, so the icons stay the same across these locales and only
	 * the texts differ.
	 */
	private static final Object[][] entries =
		{
			/*
			 * Labels and other things
			 */
			{ "tableHeaderProperty",		"Propriedade" },
			{ "tableHeaderGroups",		"Grupo(s)" },
			{ "tableHeaderValue",		"Valor" },
			
			{ "msgNoPickResults",		"Não escolher resultados encontrados" },
			
			{ "PickResult.ButtonOk-NAME[ACTION]",				"Fechar" },
			{ "PickResult.ButtonOk-TTT[ACTION]",				"Fechar este diálogo" },
			{ "PickResult.ButtonOk-MNEMO[ACTION]",			"F" },

			{ "lbViews-NAME[ACTION]",					"Visão:" },
			{ "lbResetView-NAME[ACTION]",				"Reajuste:" },
			{ "lbResetViewXY-NAME[ACTION]",			"X-Y" },
			{ "lbResetViewYZ-NAME[ACTION]",			"Y-Z" },
			{ "lbResetViewXZ-NAME[ACTION]",			"X-Z" },
			{ "lbPrevious-NAME[ACTION]",				"Previamente" },
			{ "lbNext-NAME[ACTION]",					"Próximo" },

			{ "perspectiveState-NAME[ACTION]",		"Perspectiva" },
			{ "perspectiveState-TTT[ACTION]",		"Mostrar perspectiva" },
			{ "perspectiveState-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Perspective.vic" },
			{ "projectionState-NAME[ACTION]",		"Projeção" },
			{ "projectionState-TTT[ACTION]",		"Mostrar projeção paralela" },
			{ "projectionState-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Parallel.vic" },
			{ "rotateState-NAME[ACTION]",				"Girar" },
			{ "rotateState-TTT[ACTION]",				"Girar o modelo arrastando o mouse" },
			{ "rotateState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate3D.vic" },
			{ "pickState-NAME[ACTION]",				"Escolher" },
			{ "pickState-TTT[ACTION]",					"Obter informações sobre entidades DXF clicando sobre elas" },
			{ "pickState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Hand.vic" },
			{ "zoomInState-NAME[ACTION]",				"Mais Zoom" },
			{ "zoomInState-TTT[ACTION]",				"Mais Zoom" },
			{ "zoomInState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomIn.vic" },
			{ "zoomOutState-NAME[ACTION]",			"Menos Zoom" },
			{ "zoomOutState-TTT[ACTION]",				"Menos Zoom" },
			{ "zoomOutState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomOut.vic" },
			{ "scaleState-NAME[ACTION]",				"Escala" },
			{ "scaleState-TTT[ACTION]",				"Escala" },
			{ "scaleState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Zoom.vic" },
			{ "distanceState-NAME[ACTION]",			"Mudar distância" },
			{ "distanceState-TTT[ACTION]",			"Mudar a distância do modelo arrastando o mouse" },
			{ "distanceState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Distance.vic" },
			{ "panState-NAME[ACTION]",					"Panorama" },
			{ "panState-TTT[ACTION]",					"Panorama do modelo" },
			{ "panState-ICON[ACTION]",					"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Pan.vic" },

			{ "resetAction-NAME[ACTION]",				"Redefinir" },
			{ "resetAction-TTT[ACTION]",				"Redefinir a visualização para o estado inicial" },
			{ "resetAction-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Reset.vic" },
			{ "forwardAction-NAME[ACTION]",			"Adiantar" },
			{ "forwardAction-TTT[ACTION]",			"Adiantar" },
			{ "forwardAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Forward.vic" },
			{ "backwardAction-NAME[ACTION]",			"Retroceder" },
			{ "backwardAction-TTT[ACTION]",			"Retroceder" },
			{ "backwardAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Backward.vic" },
			{ "rotateCcwAction-NAME[ACTION]",		"Girar 90\u00B0 anti-horário" },
			{ "rotateCcwAction-TTT[ACTION]",			"Girar 90\u00B0 no sentido anti-horário" },
			{ "rotateCcwAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCCW.vic" },
			{ "rotateCwAction-NAME[ACTION]",			"Girar 90\u00B0 horário" },
			{ "rotateCwAction-TTT[ACTION]",			"Girar 90\u00B0 no sentido horário" },
			{ "rotateCwAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCW.vic" },
			{ "rotateAnyState-NAME[ACTION]",			"Girar" },
			{ "rotateAnyState-TTT[ACTION]",			"Girar em ângulos arbitrários girando o mouse" },
			{ "rotateAnyState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate2D.vic" },
			
			{ "fitToSizeAction-NAME[ACTION]",		"Ajustar à janela" },
			{ "fitToSizeAction-TTT[ACTION]",			"Faz o modelo se enquadrar na janela" },
			{ "fitToSizeAction-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/FitToSize.vic" },
			
			{ "clearSelectionAction-NAME[ACTION]",	"Limpar Hits" },
			{ "clearSelectionAction-TTT[ACTION]",		"Remove os elementos" },
			{ "clearSelectionAction-ICON[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Close.vic" },
		};
	
	/**
	 * The inherited ListResourceBundle code calls this when the first key is requested or the keys
	 * are enumerated, and it builds its lookup map from the rows once. Since the class declares no
	 * constructor, getBundle creates it through the implicit public no-argument one.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the shared static array itself rather than a copy, so every instance of this
		// bundle reads the same rows, and their order does not affect lookup.
		return entries;
	}
}
