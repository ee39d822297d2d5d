/*
 * Supplies the Brazilian Portuguese texts of the viewer as a ListResourceBundle, so the standard
 * ResourceBundle lookup picks this class for the pt_BR locale by its name suffix. The single
 * static table CONTENTS holds key/value pairs that getContents hands to the base class. Keys for
 * UI elements follow a pattern of element name, a facet suffix such as NAME, MNEMO, ACCEL, TTT or
 * ICON, and the tag [ACTION]. Many values carry numbered placeholders like %0 and %1, while the
 * mouse position entries use printf-style patterns such as %.4f, so the two kinds are filled in
 * differently.
 */
package de.torrino.ac.swing;

import de.torrino.gimmicks.resources.IconConstants;

import java.util.ListResourceBundle;

/**
 * Each row of CONTENTS is a two-element array of key and value, and all values here are Strings.
 * ICON values pack the fully qualified name of IconConstants, a vertical bar and a resource path
 * into one string, for example the open action's icon path ending in Open.vic. A key missing from
 * this table is looked up in the parent bundle of the ResourceBundle chain, such as a pt or base
 * bundle, instead of failing here.
 */
public class CaffViewerResourceBundle_pt_BR extends ListResourceBundle implements IconConstants {

  /**
   * The resources in this bundle.
   */
  static final Object[][] CONTENTS = {

    /* application versions ------------------------------------------------ */
    { "appName", "Visualizador DWG/DXF" },
    { "appVersion", "Versão %0" },

    /* application messages ------------------------------------------------ */
    { "msgOpening", "Abrindo %0..." },
    { "msgNoText", "Versão sem TEXTs" },
    { "msgConverting", "Convertendo %0" },
    { "msgFromShx", "Criando DXF do arquivo SHX %0 (%1), %2 formas de carácter" },
    { "msgShowing", "Visualizando %0" },
    { "msgShowingLines", "Visualizando %0 [%1 linhas]" },
    { "msgError", "Ocorreu um erro" },
    { "msgScaleInfoPersp", "Distância" },
    { "msgScaleInfo", "Escala" },
    { "msgMoveInfo", "Mover" },
    { "msgRotateInfo", "Rodar" },
    { "msgPickInfo", "Separando" },
    { "msgPrinting", "Separando..." },
    { "msgPrintingOk", "Separação completa." },
    { "msgReleasedMem", "Liberado %1 bytes." },
    { "msgAskFileOverwrite", "O arquivo %0 já existe.\nSobrescrever?" },
    { "msgSaving", "Salvando arquivo %0 ..." },
    { "msgSavedOk", "Arquivo %0 salvo com sucesso" },
    { "msgNoMessages", "Não há mensagens disponíveis." },

    /* warning translations ------------------------------------------------ */
    { "warnWarnings", "Houve %0 advertência(s)!" },
    { "warnNoFont", "Não é possível encontrar fontes %0, tendo TXT" },
    { "warnNoFontLoad", "Não é possível carregar fonte %0, tendo TXT" },
    { "warnFuckJava2", "Não é possível carregar fonte %0 devido a restrições da JVM, tendo TXT" },

    /* log messages -------------------------------------------------------- */
    { "headWarning", "ADVERTÊNCIA: " },

    /* error messages ------------------------------------------------------ */
    { "err!Fonts", "Não é possível carregar fontes..." },
    { "err!EmptyModel", "Desculpe: o modelo está vazio!" },
    { "err!noExec", "Não é possível executar o comando '%0'!" },
    { "err!openFile", "Não é possível abrir o arquivo '%0'!" },

    /* word translations -------------------------------------------------- */
    { "ciMoveFull", "Mova cheio" },
    { "ciMoveBBox", "Mova BBox" },
    { "ciMoveReduced", "Mova reduzido" },
    { "lbReducedMode-NAME[ACTION]", "Modo de Movimentação:" },
    { "lbViews-NAME[ACTION]", "Visão:" },
    { "lbResetView-NAME[ACTION]", "Reajuste:" },
    { "lbResetViewXY-NAME[ACTION]", "X-Y" },
    { "lbResetViewYZ-NAME[ACTION]", "Y-Z" },
    { "lbResetViewXZ-NAME[ACTION]", "X-Z" },
    { "lbPrevious-NAME[ACTION]", "Previamente" },
    { "lbNext-NAME[ACTION]", "Próximo" },
    { "lbClose-NAME[ACTION]", "Fechar" },

    /* menubar -------------------------------------------------------------- */
    { "mbFile-NAME[ACTION]", "Arquivo" },
    { "mbFile-MNEMO[ACTION]", "A" },
    /* open file */
    { "miOpen-NAME[ACTION]", "Abrir..." },
    { "miOpen-MNEMO[ACTION]", "A" },
    { "miOpen-ACCEL[ACTION]", "control A" },
    { "miOpen-TTT[ACTION]", "Carrega um arquivo" },
    { "miOpen-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Open.vic" },
    /* add file */
    { "miAdd-NAME[ACTION]", "Adicionar..." },
    { "miAdd-MNEMO[ACTION]", "A" },
    { "miAdd-ACCEL[ACTION]", "control A" },
    { "miAdd-TTT[ACTION]", "Adiciona um arquivo a visualização corrente" },
    { "miAdd-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Add.vic" },
    /* close file */
    { "miClose-NAME[ACTION]", "Fechar" },
    { "miClose-MNEMO[ACTION]", "F" },
    { "miClose-ACCEL[ACTION]", "control F" },
    { "miClose-TTT[ACTION]", "Fecha a visualização corrente" },
    { "miClose-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Close.vic" },
    /* save */
    { "miSave-NAME[ACTION]", "Salvar como..." },
    { "miSave-MNEMO[ACTION]", "S" },
    { "miSave-TTT[ACTION]", "Salva a visualização corrente" },
    { "miSave-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Save.vic" },
    /* save image */
    { "miSaveImage-NAME[ACTION]", "Salvar imagem como..." },
    /* print */
    { "miPrint-NAME[ACTION]", "Imprimir..." },
    { "miPrint-MNEMO[ACTION]", "I" },
    { "miPrint-ACCEL[ACTION]", "control I" },
    { "miPrint-TTT[ACTION]", "Imprimir o conteúdo da visualização atual" },
    { "miPrint-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Print.vic" },
    /* exit */
    { "miExit-NAME[ACTION]", "Sair" },
    { "miExit-MNEMO[ACTION]", "r" },
    { "miExit-ACCEL[ACTION]", "control r" },
    { "miExit-TTT[ACTION]", "Sai da visualização" },

    { "mbOptions-NAME[ACTION]", "Opções" },
    { "mbOptions-MNEMO[ACTION]", "O" },
    { "mbLanguage-NAME[ACTION]", "Idioma" },
    { "mbLanguage-MNEMO[ACTION]", "I" },
    { "miKeys-NAME[ACTION]", "Chaves" },
    { "mbCsPos-NAME[ACTION]", "Posição CS" },
    { "mbCsPos-MNEMO[ACTION]", "P" },
    { "mbCs3D-NAME[ACTION]", "Coordene Sistema (3D somente)" },
    { "mbCs3D-MNEMO[ACTION]", "C" },
    { "miCsPosSW-NAME[ACTION]", "SW" },
    { "miCsPosSE-NAME[ACTION]", "SE" },
    { "miCsPosNE-NAME[ACTION]", "NE" },
    { "miCsPosNW-NAME[ACTION]", "NW" },

    { "miGC-NAME[ACTION]", "Tente Coletor de Lixo" },
    { "miSettings-NAME[ACTION]", "Definições..." },
    { "miSettings-MNEMO[ACTION]", "D" },
    { "miSettings-TTT[ACTION]", "Mudar várias definições" },
    { "miBgToBlack-NAME[ACTION]", "Fundo preto" },
    { "miBgToBlack-MNEMO[ACTION]", "T" },
    { "miBgToWhite-NAME[ACTION]", "Fundo branco" },
    { "miBgToWhite-MNEMO[ACTION]", "B" },

    { "mbInfo-NAME[ACTION]", "Informações" },
    { "mbInfo-MNEMO[ACTION]", "I" },
    { "miMsgLog-NAME[ACTION]", "Mensagem de Log" },
    { "miMsgLog-MNEMO[ACTION]", "M" },
    { "miMsgLog-ACCEL[ACTION]", "control M" },
    { "miMsgLog-TTT[ACTION]", "Mostre as mensagens log " },
    { "miMsgLog-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Info.vic" },
    { "miMsgStats-NAME[ACTION]", "Estatísticas" },
    { "miMsgStats-MNEMO[ACTION]", "E" },
    { "miMsgStats-ACCEL[ACTION]", "control E" },
    { "miMsgStats-TTT[ACTION]", "Show the statistics of the currently visible models" },
    { "miMsgStats-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Statistics.vic" },
    { "miModel-NAME[ACTION]", "Modelo" },
    { "miJVM-NAME[ACTION]", "Materiais Java" },

    { "mbHelp-NAME[ACTION]", "Ajuda" },
    { "mbHelp-MNEMO[ACTION]", "J" },
    { "miUsage-NAME[ACTION]", "Uso" },
    { "miAbout-NAME[ACTION]", "Sobre" },

    /* dialog titles ------------------------------------------------------- */
    { "diaError", "Erro" },
    { "diaOpenFile", "Abrir Arquivo DWG/DXF" },
    { "diaAddFile", "Adicionar Arquivo DWG/DXF" },
    { "diaPrint", "Imprimir DWG/DXF" },
    { "diaMessageLog", "Mensagem Log" },
    { "diaInfo", "Informação" },
    { "diaStatistics", "Estatísticas" },
    { "diaStatisticsFor", "Estatísticas para %0" },
    { "diaModelInfo", "Informações do Modelo" },
    { "diaVMInfo", "Informações Java" },
    { "diaUsage", "Uso" },
    { "diaAbout", "Sobre..." },
    { "diaOverwrite", "Substituir arquivo existente?" },
    { "diaSettings", "Definições" },

    /* information messages -------------------------------------------------*/
    { "infFileName", "nome do arquivo DWG/DXF" },
    { "infNrLines", "Número de linhas criadas" },
    { "infBBMin", "Ponto mínimo" },
    { "infBBMax", "Ponto máximo" },
    { "infBBExt", "Extensão" },
    { "infNrWarn", "Número de advertências" },
    { "infEntCount", "Número de entidades de nível superior" },
    { "infNoMessages", "Log de mensagens está vazio" },

    /* JVM info messages ---------------------------------------------------- */
    { "vmTotalMemory", "Memória total" },
    { "vmFreeMemory", "Memória livre" },
    { "vmUsedMemory", "Memória usada" },

    /* save actions --------------------------------------------------------- */
    { "actionSaveImage-NAME[ACTION]", "%0 ..." },
    { "actionSaveImage-TTT[ACTION]", "Salve a visão atual como uma imagem no formato %0" },
    { "actionSaveImage-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Save.vic" },
    { "actionSavePostscript-NAME[ACTION]", "Postscript ..." },
    { "actionSavePostscript-TTT[ACTION]", "Salve a visão atual no formato Postscript" },
    { "actionSavePostscript-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Save.vic" },
    { "actionSavePDF-NAME[ACTION]", "PDF ..." },
    { "actionSavePDF-TTT[ACTION]", "Salve a visão atual no formato PDF" },
    { "actionSavePDF-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Save.vic" },
    { "actionSaveSVG-NAME[ACTION]", "SVG ..." },
    { "actionSaveSVG-TTT[ACTION]", "Salve a visão atual no formato SVG" },
    { "actionSaveSVG-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Save.vic" },

    /* status bar --------------------------------------------------------------- */
    { "ttColor", "Mude a cor de fundo" },
    /* mouse position label */
    { "MPWunknownPosition", "   " },
    { "MPWpositionFormat", "x=%.4f / y=%.4f" },
    { "MPWangleRelFormat", " / \u0394=%.1f\u00B0" },
    { "MPWangleAbsFormat", " / \u03B1=%.1f\u00B0" },
    { "MPWtoolTip", "Exibir as coordenadas do modelo debaixo do mouse (somente em 2D)" },

    /* properties dialog -------------------------------------------------------- */
    { "ppCsOn-NAME[ACTION]", "Mostrar CS" },
    { "ppCsOn-MNEMO[ACTION]", "M" },
    { "ppCsOn-TTT[ACTION]", "Selecione se um sistema de coordenada é exibido" },
    { "ppEnablePicking-NAME[ACTION]", "Habilite Escolha (usa mais memória!)" },
    { "ppEnablePicking-MNEMO[ACTION]", "H" },
    { "ppEnablePicking-TTT[ACTION]", "Seleciona se a Escolha será habilitada (efetivo na próxima carga)" },
    { "ppUsingLinestyles-NAME[ACTION]", "Use estilos de Linha (usos mais memória e fica mais lento!)" },
    { "ppUsingLinestyles-MNEMO[ACTION]", "U" },
    { "ppUsingLinestyles-TTT[ACTION]", "Seleciona se estilos de Linha serão usados (efetivo na próxima carga)" },
    { "ppDrawableSkipSize-NAME[ACTION]", "Não tira entidades menor que isto (0 = tirar tudo)" },
    { "ppDrawableSkipSize-MNEMO[ACTION]", "s" },
    { "ppDrawableSkipSize-TTT[ACTION]", "Se não 0 entidades menor que o tamanho determinado em pixel não é tirado" },
    { "ppTextSkipHeight-NAME[ACTION]", "Tira textos menores como um retângulo (0 = sempre tira textos)" },
    { "ppTextSkipHeight-MNEMO[ACTION]", "t" },
    { "ppTextSkipHeight-TTT[ACTION]", "Se não 0 textos com uma altura menor que o tamanho determinado em pixel não é tirado" },
    { "ppTTFAntialising-NAME[ACTION]", "Tira textos TTF anti-apelidado" },
    { "ppTTFAntialising-MNEMO[ACTION]", "a" },
    { "ppTTFAntialising-TTT[ACTION]", "Se definido textos TTF textos são tirados (mais agradável mas mais lento)" },
    { "ppBgColor-NAME[ACTION]", "Cor de fundo" },
    { "ppBgColor-TTT[ACTION]", "Selecione a cor de fundo usada nas visões do modelo" },
    { "ppFontCacheDir-NAME[ACTION]", "Diretório Cache de fonte" },
    { "ppFontCacheDir-TTT[ACTION]", "Diretório local onde fontes baixadas remotamento são armazenadas" },
    { "ppLocalFontDirs-NAME[ACTION]", "Diretórios de procura de fontes locais" },
    { "ppLocalFontDirs-TTT[ACTION]", "URLs de diretórios para procurar SHX e fontes de DVFT que estão no computador local ou rede" },
    { "ppRemoteFontDirs-NAME[ACTION]", "Diretórios de procura de fontes remotas" },
    { "ppRemoteFontDirs-TTT[ACTION]", "URLs de diretórios para procurar SHX e fontes de DVFT que estão na internet" },
    
    { "pgViewColors-NAME[ACTION]", "Cores" },
    { "pgViewMisc-NAME[ACTION]", "Misturado" },
    { "pgViewCS-NAME[ACTION]", "Coordena o sistema de exibição (somente 3D)" },
    { "pgViewModel-NAME[ACTION]", "Modelo" },
    { "pgViewModel-TTT[ACTION]", "Definições que influenciam o modelo criado do arquivo DWG/DXF" },
    { "pgView-NAME[ACTION]", "Visão" },
    { "pgView-TTT[ACTION]", "Definições que influenciam a visão" },
    { "pgFonts-NAME[ACTION]", "Fontes" },
    { "pgFonts-TTT[ACTION]", "Definições que influenciam como fontes e formas são carregadas" },
    { "enCsSW-NAME[ACTION]", "Sudoeste" },
    { "enCsSE-NAME[ACTION]", "Sudeste" },
    { "enCsNE-NAME[ACTION]", "Nordeste" },
    { "enCsNW-NAME[ACTION]", "Noroeste" },
    { "ppCsPos-NAME[ACTION]", "Coordena a posição do sistema" },
    { "ppCsPos-MNEMO[ACTION]", "P" },
    { "ppCsPos-TTT[ACTION]", "Posição do sistema de coordenadas na janela de visão" },
    { "enDrawNoReduce-NAME[ACTION]", "Sem redução" },
    { "enDrawStaticallyReduced-NAME[ACTION]", "Estaticamente" },
    { "enDrawDynamicallyReduced-NAME[ACTION]", "Dinamicamente" },
    { "ppReducedDrawingMode-NAME[ACTION]", "Modo de desenho reduzido" },
    { "ppReducedDrawingMode-MNEMO[ACTION]", "R" },
    { "ppReducedDrawingMode-TTT[ACTION]", "Modo para usar durante movimentos do modelo (rotação, panorama, zoom)" },
    { "ppModelLines-NAME[ACTION]", "Número máximo de linhas do modelo reduzido durante movimentos estáticos" },
    { "ppModelLines-TTT[ACTION]", "Número de linhas do modelo reduzido tiradas durante os movimentos estáticos" },
    { "ppModelObjects-NAME[ACTION]", "Número máximo de objetos do modelo durante movimentos dinâmicos" },
    { "ppModelObjects-TTT[ACTION]", "O número de objetos de linhas do modelo tirado enquanto reduziram dinamicamente" },
    { "ppPreviewLines-NAME[ACTION]", "Máximo de linhas do modelo em imprimir/salvar" },
    { "ppPreviewLines-TTT[ACTION]", "O número de linhas do modelo tirado no diálogo de imprimir/salvar" },
    { "ppProxy-NAME[ACTION]", "Definições HTTP Proxy" },
    { "ppProxy-TTT[ACTION]", "Definições que definem como a internet é acessada" },
    { "ppProxy-USED-NAME[ACTION]", "Use proxy para conexões HTTP" },
    { "ppProxy-USED-TTT[ACTION]", "Se um proxy é necessário para acessar a internet" },
    { "ppProxy-HOST-NAME[ACTION]", "Proxy host" },
    { "ppProxy-HOST-TTT[ACTION]", "Nome do Host da máquina com proxy" },
    { "ppProxy-PORT-NAME[ACTION]", "porta do Proxy" },
    { "ppProxy-PORT-TTT[ACTION]", "Número da porta do Proxy" },
    { "ppCodePage-NAME[ACTION]", "Página de código padrão" },
    { "ppCodePage-TTT[ACTION]", "Código de página usado para arquivos DXF que não definem um" },
    { "ppRecentFiles-NAME[ACTION]", "Arquivos recentes" },
    { "ppRecentFiles-MNEMO[ACTION]", "R" },
    { "ppRecentFiles-TTT[ACTION]", "Mostra os arquivos recentemente abertos" },
    { "ppInvertWheel-NAME[ACTION]", "Direção da roda do Mouse invertida" },
    { "ppInvertWheel-TTT[ACTION]", "Se definido que gira a roda a copor faz o modelo menor" },
    { "ppMaxAnimationDuration-NAME[ACTION]", "Duração máxima de animações em milissegundos" },
    { "ppMaxAnimationDuration-TTT[ACTION]", "Define o tempo disponível para animação. Use 0 para apagar animações." },
    { "ppFileFilterNr-NAME[ACTION]", "Número de filtro de arquivo usado em diálogo aberto" },

    /* miscellaneous things ------------------------------------------------ */
    { "fileHelpText", "dxfhelp.txt" },
    { "nmDxfFiles", "Arquivos DXF" },
    { "nmDwgFiles", "Arquivos DWG" },
    { "nmDxfShxFiles", "Arquivos DWG, DXF e SHX" },
    { "nmPackedDxfFiles", "DWG, DXF e arquivos DXF empacotado" },
    { "nmPackedDxfShxFiles", "Arquivos DWG, DXF e SHX (possivelmente empacotado)" },
  };

  /**
   * ListResourceBundle calls this when it first builds its lookup map and copies the pairs into a
   * hash map. A null key or value in the table makes that load throw a NullPointerException, and
   * with a repeated key the later row would replace the earlier one.
   */
  @Override
  public Object[][] getContents() {
    // Returns the shared static array itself rather than a copy, so the pairs the bundle sees are
    // exactly those in CONTENTS when the lookup is first built.
    return CONTENTS;
  }
}
