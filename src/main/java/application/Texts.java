package application;

// ------------------------------------------------------------------------

// a local class for all strings to use in the program

//	language 0 = English, 1 = Swedish

public class Texts {
	
	/**
	 * The English and Swedish arrays are looked up by the same numeric index. An entry added,
	 * removed or moved in one must be matched at the same position in the other, or callers such
	 * as ScorePanel get the wrong caption.
	 */
	String [] englishTexts = {
		"Start a new game",															// StartNewGame
		"Quit game",																// QuitGame
		"Statistics",																// Statistics
		"Settings",																	// Settings
		"Help and about",															// HelpAndAbout
		"End this nightmare",														// EndThisNightmare
		"Error reading setup file ",												// ErrorReadingDeskSettings
		"Click Play button to start a new game",									// ClickPlayButton
		"You are a winner!",														// WinnerAreYou
		"You lose this game!",														// LoserAreYou
		"You're pathetic!",															// YourePathetic
		"OK - well done!",															// YoureAHit
		"Sorry - try again!",														// YoureAMiss
		"Hmm - another loss, I'm afraid. Quit?",									// AskAboutQuitGame
		"Confirmation",																// Confirmation
		"Closing program",															// ExitAppCancel
		"Wanna save the game?",														// WannaSaveTheGame
		"Yes",																		// Yes
		"No",																		// No
		"Cancel",																	// Cancel
		"Loading saved game...",													// LoadingSavedGame...
		"Cannot read saved game file!",												// ErrorReadingGameFile
		"Not a legal move!",														// NotALegalMove
		"You're not allowed to deal cards with an empty column",					// NoDealingWithEmptyColumn
		"Suite completed!",															// SuiteCompleted
		"New game started",															// NewGameStarted
		"Game settings",															// GameSettings
		"Language:",																// Language
		"Allowed card bank flips:",													// AllowedCardBankFlips
		" Show column markers",														// ShowColumntMarkers
		"Auto-remove card suits",													// AutoRemoveCardSuits
		"Sound effects",															// SoundEffects
		"  Activate",																// Activate
		"Card decks",																// CardDecks
		"Background",																// Background
		"Choose a card deck",														// ChooseCardDeck
		"Cardbacks",																// Cardbacks
		"Choose cardbacks",															// ChooseCardbacks
		"Choose background",														// Choose background
		"Click image to select",													// ClickImageToSelect
		"Close",																	// Close
		"When loneliness hits you...",												// WhenLoneliness...
		"",
		"Help",																		// HelpChapter
		"Scoring",																	// ScoringChapter
		"Last score:",																// LastScore
		"High score:",																// HighScore
		"In a row",																	// InARow
		"Winning streak:",															// WinningStreak
		"Losing streak:",															// LosingStreak
		"Present:",																	// Present
		"Totals",																	// Totals
		"Wins:",																	// Wins
		"Losses:",																	// Losses
		"Win ratio:",																// WinRatio
		"Trend",																	// Trend
		"Reset",																	// Reset
		" - new record!",															// NewRecord
		"Reset puzzle",																// GUI item strings
		"Backward",
		"Mark state",
		"Return to mark",
		"Forward",
		"To last state",
		"Cards left:",
		"Score:",
		"Time:",
		"Game nr: ",
		"Want to discard your lousy record?",													// StillWantToReset
		"Flips left:",																			// flipsLeft
		"Go buy a lottery ticket!",																// GoBuyLotteryTicket
		"What incredible luck!!!",																// WhatIncredibleLuck
		"Not exactly fast, are we?",															// SoNotExactlyFast
		"Nice going!",																			// NiceGoing
		"That was soo good!",																// ThatWasSoGood
		"Sheer luck!!!",																		// SheerLuck
		"Get a life!!!",																		// GetALifeThree
		"Not too bad!",																			// NotTooBad
		"Piece of cake!",																		// PieceOfCake
		"Why don't you quit now!",
		"Sorry, but you're a loser!",															// SoSorryYoureALoser
		"That was really lousy!",																// ThatWasReallyLousy
		"Consider this as time lost!",															// ConsiderThisAsLost
		"Hmmm, you know the rules?",															// HmmmYouKnowTheRules
		"You're a joke!",																		// YoureAJoke
		"Bad luck, maybe?",																		// BadLuckMaybe
		"Get a life!",																			// GetALife
		"My grandma plays better!",																// MyGrandmaPlaysBetter
		"It's not that easy!",																	// its not that easy
		"You'd better quit now!",
		"Your record sucks!",																	// YourRecordSucks
		"Aren't you ashamed?",																	// AreYouAshamed
		"Nothing to brag about!",																// NothingToBragAbout
		"Click to remove cards",																// ClickToRemoveCards
		"Flip cards to bank",																	// FlipCardsToBank
		"All bank refills done!",																// AllBankRefillsDone
		"Bank flip successfully done",															// BankFlipSuccessfull
		"No moves",																				// NoMovesLeftDozo
		"No more flips allowed - see program settings",											// NoMoreFlipsAllowed
		" Allow window resizing",																// AllowWindowResizing
		"If this hides your cards - right-click it",											// IfThisHidesYourCards
		""};																					// spare spot
	
	/**
	 * The Swedish array must keep the same length and order as englishTexts. The trailing comments
	 * here are only hints and do not define the order.
	 */
	String [] swedishTexts = {
			"Starta ett nytt spel",														// StartNewGame
			"Avsluta spelet",															// QuitGame
			"Statistik",																// Statistics
			"Inställningar",															// Settings
			"Hjälp och Om",																// HelpAndAbout
			"Avsluta den här mardrömmen",												// EndThisNightmare
			"Fel vid inläsning av config-filen ",										// ErrorReadingSetup
			"Klicka på Spela-knappen för att starta ett nytt spel",						// ClickPlayButton
			"Du är en vinnare!",														// YoureAWinner
			"Det här spelet förlorar du!",												// LoserAreYou
			"Du är patetisk!",															// you are pathetic
			"OK - bra gjort!",
			"Sorry - försök igen!",														// SorryTryAgain
			"Hmm - en ny förlust är jag rädd. Avsluta?",
			"Bekräftelse",																// Confirmation
			"Avslutar programmet",														// ClosingProgram
			"Vill du spara spelet?",													// WannaSaveTheGame
			"Ja",																		// Yes
			"Nej",																		// No
			"Avbryt",																	// Cancel
			"Laddar sparat spel...",													// LoadingSavedGame...
			"Kan inte läsa in sparat spel!",											// ErrorReadingFile
			"Felaktigt drag!",															// NotALegalMove
			"Du får inte dela ut kort när en kolumn är tom",							// NoDealingWithEmptyColumn
			"Sviten komplett!",															// SuiteCompleted
			"Nytt spel startat",														// NewGameStarted
			"Spelet",																	// GameSettings
			"Språk:",																	// Language
			"Max bank-vändningar:",														// MaxBankRefillsAllowed
			" Visa kolumn-markeringar",													// ShowColumnMarkers
			"Auto-borttag av sviter",													// AutoRemoveCardSuites
			"Ljudeffekter",																// Sound effects
			"  Aktivera",																// activate
			"Spelkort",																	// CardDecks
			"Bakgrund",																	// Background
			"Välj en kortlek",															// ChooseACardDeck
			"Baksidor",																	// Cardbacks
			"Välj baksida",																// ChooseCardbacks
			"Välj bakgrund",
			"Klicka på bilden för att välja",
			"Stäng",																	// Close
			"När ensamheten slår till...",
			"",
			"Hjälp",																	// Help
			"Poäng",																	// SCORING
			"Senaste:",																	// LastScore:
			"Högsta:",																	// HighScore
			"I rad",																	// InARow
			"Vinster:",																	// WinningStreak
			"Förluster:",																// LoosingStreak
			"Senast:",																	// Present
			"Totalt",																	// Totals
			"Vinster:",																	// Wins
			"Förluster:",																// Losses
			"Vinstandel:",																// Win ratio
			"Trend",																	// Trend
			"Nollställ",																// Reset
			" - rekord!",																// NewRecord!
			"Återställ pusslet",
			"Bakåt",
			"Markera läge",
			"Åter markerat läge",
			"Framåt",
			"Åter sista läge",
			"Kort kvar:",
			"Poäng:",
			"Tid:",
			"Spel nr: ",
			"Vill du rensa din usla historia?",											// StillWantToReset
			"Flips kvar:",																// flipsLeft
			"Köp en lott!",																// BuyALotteryTicket
			"Snacka om tur!!!",															// CallItPureLuck
			"Du är inte snabb, direkt",													// NotExactlyFastAreWe
			"Snyggt jobbat!",															// NiceGoing
			"Det där var såå bra!",														// ThatWasSoGood
			"Ren tur!!!",																// RenTur
			"Skaffa ett liv!!!",														// SkaffaEttLiv
			"Inte så dåligt!",															// InteSåDåligt
			"Lätt som en plätt!",														// LättSomEnPlätt
			"Varför inte lägga av nu?",													// WhyNotQuitNow
			"Sorry, men du är en loser!",												// SorryMenDuÄrEnLoser
			"Det där var riktigt uselt!",												// ThatWasRealLousy
			"Se det här som förlorad tid!",												// SeDetHärSomFörloradTid
			"Hmmm, kan du reglerna?",													// HmmmKanDuReglerna
			"Du är ett skämt!",															// YoureAJoke
			"Ren otur, kanske?",														// PureBadLuckPerhaps
			"Skaffa ett liv!",															// SkaffaEttLiv
			"Min mormor spelar bättre!",												// MinMormorSpelarBättre
			"Inte så lätt - tydligen!",													// NotThatEasy
			"Varför inte lägga av nu?",													// WhyNotQuitNow
			"Ditt rekord suger!",														// DittRekordSuger
			"Borde du inte skämmas?",													// AreYouNotAshamed
			"Inget att skryta om!",														// NothingToBragAbout
			"Klicka för att ta bort kort",
			"Vänd tillbaka korten",
			"Alla bank-'flips' gjorda!",
			"Bank-'flip' avklarad",
			"Inget drag",
			"Inga 'bank-flips' kvar - se under Inställningar",
			" Tillåt ändring av fönsterstorlek",
			"Om den här skymmer dina kort - höger-klicka den",
			""};

	/**
	 * texts is null until setLang is called, so any get() before that throws a
	 * NullPointerException.
	 */
	String [] texts;

	/**
	 * Only 0 selects English. Every other value, including negative or unknown codes, selects
	 * Swedish.
	 */
	public void setLang (int lang) {
		if (lang == 0)
			texts = englishTexts;
		else
			texts = swedishTexts;
	}

	public String get (int index) {
		// There is no bounds check. An index outside the array throws
		// ArrayIndexOutOfBoundsException. Empty entries return "" rather than null.
		return texts[index];
	}
	
}
