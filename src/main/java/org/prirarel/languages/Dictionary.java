/*
 * Holds the program's user-facing texts as public String fields of an abstract base class, with
 * Spanish values as the defaults. Language subclasses inherit every field, and windows read them
 * through the Dictionary that LocaleLanguage.getDictionary returns. For example, Splash and
 * GSteamRapidGift build their window titles from title and version, and Splash shows the splash
 * texts as progress steps. The fields are public and not final, so any holder of an instance can
 * replace a text at run time, and a subclass can reassign one in its constructor.
 */
package org.prirarel.languages;

public abstract class Dictionary {
	
	//login
	public String notLogued = "La cookie introducida ya no es válida";
	public String conectionFailed = "Fallo de conexión";
	public String invalidCookie = "Cookie invalida";
	/**
	 * The html wrapper makes a Swing text component render the bold spans, the br line breaks and
	 * the centering. Shown as plain text, the tags would appear literally.
	 */
	public String loginMessage = "<html><center>Este programa necesita tu cookie de <span style='font-weight:bold;'>sesión de SteamGifts</span>. "
		+ "<br>Por favor introduce el valor de la <span style='font-weight:bold;'>cookie PHPSESSID</span> en el cuadro de texto. "
		+ "<br><a href='http://google.es'>Ayuda</a> (Pulse control + V para pegar)</center></html>";
	public String loginEnterButton = "Entrar";
	public String validCookieLogin = "Cookie válida. Por favor, reinicie la aplicación para comenzar.";
	
	//STEAMGIFT_RAPID
	public String title = "SteamRapidGift";
	public String version = "1.3.5";
	public String exitConfirmMessage = "¿Realmente desea salir de la aplicación?";
	public String exitConfirmTitle = "Salir";
	public String addCondition = "Añadir condición";
	public String condition = "Condición";
	public String nameCondition = "Nombre";
	public String minContributionCondition = "Nivel mínimo";
	public String timeLeftCondition = "Tiempo restante (en minutos)";
	public String maxEntriesCondition = "Máximo de participantes (por copia)";
	public String groupCondition = "Grupo";
	public String limitUserPointToEntry = "Mínimos puntos restantes";
	public String minValueCondition = "Valor mínimo del juego";
	public String adviceTitle = "Publicidad";
	public String participatedTitle = "Sorteos";
	public String fileMenu = "Archivo";
	public String addConditionMenu = "Añadir condición";
	public String exitMenu = "Salir";
	public String removeFilter = "Eliminar";
	public String upFilter = "Subir";
	public String downFilter = "Bajar";
	
	//Controller
	public String userInfoFailMessage = "Fallo al cargar la información del usuario. El programa se cerrará.";
	public String blackListFail = "Fallo al leer la lista negra de juegos. La lista será borrada.";
	public String blackListDeleteFail = "Fallo al borrar la lista negra de juegos. Por favor, bórrela"
			+ " manualmente eliminando la carpeta blacklist";
	public String blackListReadFail = "Fallo al crear archivos. Por favor, de permisos de lectura/escritura al directorio del programa.";
	public String groupNamesFail = "Fallo al cargar los grupos.";
	public String writeFilterFail = "Fallo al guardar los filtros. Por favor, de permisos de lectura/escritura al directorio del programa";
	
	//Splash
	public String initLauncher = "Iniciando programa";
	/**
	 * Splash's worker shows these texts under its progress bar as loading goes on, while
	 * initLauncher is the label's first text. splashReadFilters is declared last but is shown
	 * before splashActivateFilters.
	 */
	public String splashLogin = "Identificando usuario";
	public String splashGetUserInfo = "Recuperando información básica";
	public String splashGetFormKey = "Recuperando identificador de acceso";
	public String splashGetListGames = "Recuperando listado de juegos";
	public String splashActivateFilters = "Activando filtros en SteamGifts";
	public String splashGetGroupsNames = "Recuperando grupos del usuario";
	public String splashOpenSteamRapidGift = "Abriendo programa";
	public String splashReadFilters = "Recuperando filtros";
	
	//SteamGiftRapidGift
	public String confirmExitGiveaway = "Si sale del sorteo el programa no volverá a entrar."
			+ "\n¿Está seguro que desea salir del sorteo?";
	public String confirmExitGiveawayTitle = "Salir del sorteo";
	/**
	 * Multi-line messages use \n, which a JOptionPane plain-text message shows as a line break.
	 */
	public String awtConfig = "Ha sido necesario configurar la aplicación."
			+ "\nPor favor, abra nuevamente la aplicación (no volverá a leer este mensaje)";
	public String loginTitle = "Login";
	public String readFilterErrorMessage = "Hubo un fallo al cargar los filtros."
			+ "\nEs posible que haya habido un fallo de compatibilidad entre versiones."
			+ "\nPor favor añada los nuevos filtros desde el programa.";
	public String readFilterErrorTitle = "Fallo al leer los filtros";
	public String updateVersionMessage = "Existe una nueva versión del programa. ¿Desea actualizar?";
	public String updateVersionTitle = "Nueva versión disponible";
	
	//Console
	public String logTitle = "Consola";
	
	
}
