/*
 * Runs the game's control flow on its own thread while the canvas keeps receiving keys. run loops
 * through a five-item main menu, a two-item mode menu that builds players[0] and players[1], and a
 * game in which the players take turns until both are inactive. After a game the winner is shown,
 * and in a single-player win the score is stored and can be submitted. Keys arrive through the
 * canvas's shared lastKey field, which this thread reads and resets to 0 after each handled key.
 */
package battlefield;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class GameThread extends Thread {
	BFMIDlet midlet;
	BoardCanvas gameCanvas;
	/**
	 * Kept across games, so each name form is prefilled with the last entry.
	 */
	String playerNames[];
	/**
	 * players[0] always moves first and is always the human on board side 1.
	 */
	Player players[];
	/**
	 * True only in 1 vs 1 mode; scores are stored only when it is false.
	 */
	boolean twoPlayers;


	public GameThread(BFMIDlet a_midlet, BoardCanvas a_gameCanvas) {
		midlet = a_midlet;
		gameCanvas = a_gameCanvas;
		playerNames = new String[2];
		players = new Player[2];
		playerNames[0] = "Hrac 1";
		playerNames[1] = "Hrac 2";
	}


	/**
	 * Runs the whole app: intro, then an endless cycle of main menu, mode selection and one game.
	 * Waiting is done by busy-polling the canvas's lastKey or a form's waiting flag.
	 */
	public void run() {
		gameCanvas.showSplash();

		loop : while (true) {
			gameCanvas.loadMenuImages();

			int b;

			//Hlavni menu
			{
				// b is the highlighted item; moving past either end wraps around within 0 to 4.
				b = 0;
				//Vypise text
				gameCanvas.drawMenu(true, b);
				gameCanvas.lastKey = 0;

				// Each poll also draws a random number, so the sequence used later in the game
				// depends on how long the player waits here.
				menu : while (true) {
					//Posune generator nahodnych cisel
					midlet.random.nextInt();

					if (gameCanvas.lastKey == 2) { //Nahoru
						b--;

						if (b < 0)
							b = 4;

						gameCanvas.drawMenu(true, b);
						gameCanvas.lastKey = 0;
					}

					if (gameCanvas.lastKey == 8) { //Dolu
						b++;

						if (b > 4)
							b = 0;

						gameCanvas.drawMenu(true, b);
						gameCanvas.lastKey = 0;
					}

					//Pouzit vybranou moznost
					if (gameCanvas.lastKey == 5) {
						MessageForm fmForm = null;
						gameCanvas.lastKey = 0;

						// 0 goes on to mode selection, 1 and 3 show text forms, 2 shows the high
						// scores and 4 quits.
						switch (b) {
							case 0 :
								//Pokracovat ve hre
								gameCanvas.lastKey = 0;
								break menu;

							case 1 :
								//Pravidla hry
								fmForm = new MessageForm("Pravidla hry");
								fmForm
										.addItem(new StringItem(
												null,
												"Cilem hry je probojovat se skrz armadu nepritele a dobit jeho hrad. "
														+ "Na zacatku hry umistete vas hrad a nastrazte past. Pote se hraci stridaji v tazich. "
														+ "V kazdem tahu je mozne posunout jednou figurou o jedno pole vpred, vzad, vlevo nebo vpravo. "
														+ "Je mozno tahnout na prazdne pole nebo na pole, kde se nachazi figura nepritele. "
														+ "Armada se sklada z pescu, jezdcu a kanonyru, pricemz pesec dokaze porazit kanonyra, jezdec "
														+ "pesce a jezdce kanonyr. Pri vstupu na pole s pasti hrac prichazi o figuru. Pokud vstoupi na "
														+ "pole s nepratelskym hradem, vyhrava."
														+ "\n\nBodovani:"
														+ "\nKazdy tah: -5"
														+ "\nPast: -50"
														+ "\nPesec-Kanonyr: +350"
														+ "\nJezdec-Pesec: +250"
														+ "\nKanonyr-jezdec: +150"
														+ "\nDobyti hradu: +1000"
														+ "\n\nOvladani:"
														+ "\n4 - vlevo"
														+ "\n6 - vpravo"
														+ "\n2 - nahoru"
														+ "\n8 - dolu"
														+ "\n5 - potvrdit"
														+ "\n*/# - ukoncit"));
								fmForm.setWaiting();
								midlet.display.setCurrent(fmForm);
								// Spins until the form clears waiting; lastKey is then reset so
								// the key that closed the form isn't read by the menu.
								while (fmForm.waiting) {
								}
								gameCanvas.lastKey = 0;
								midlet.display.setCurrent(gameCanvas);
								break;

							case 2 :
								//Highscore
								gameCanvas.pause(100);
								// lastKey is reset before and after the score view, so its keys
								// are not read as menu input.
								gameCanvas.lastKey = 0;
								ScoreSubmitter.showHighScores(gameCanvas, midlet);
								gameCanvas.pause(100);
								gameCanvas.drawMenu(true, b);
								gameCanvas.lastKey = 0;
								break;

							case 3 :
								//O programu
								fmForm = new MessageForm("O programu");
								fmForm
										.addItem(new StringItem(
												null,
												"CASTLE CONQUEROR"
														+ "\n\nverze 1.0 MIDP1"
														+ "\n\nCopyright (c) 2005"
														+ "\nExample Games s.r.o."
														+ "\nwww.games.example"
														+ "\n\nNaprogramoval:"
														+ "\nJan Novak"));
								fmForm.setWaiting();
								midlet.display.setCurrent(fmForm);
								
								while (fmForm.waiting) {
									
								}
								gameCanvas.lastKey = 0;
								midlet.display.setCurrent(gameCanvas);
								break;

							case 4 :
								//Ukoncit
								midlet.quit();
								break;

						}
					}
				}
			}

			//Nastaveni
			{
				// Mode menu: b wraps between 0 (against the computer) and 1 (two humans).
				b = 0;
				//Vypise text
				gameCanvas.drawMenu(false, b);
				gameCanvas.lastKey = 0;

				while (true) {
					if (gameCanvas.lastKey == 2) { //Nahoru
						b--;

						if (b < 0)
							b = 1;

						gameCanvas.drawMenu(false, b);
						gameCanvas.lastKey = 0;
					}

					if (gameCanvas.lastKey == 8) { //Dolu
						b++;

						if (b > 1)
							b = 0;

						gameCanvas.drawMenu(false, b);
						gameCanvas.lastKey = 0;
					}

					//Pouzit vybranou moznost
					if (gameCanvas.lastKey == 5) {
						gameCanvas.pause(100);

						MessageForm fmForm = null;
						switch (b) {
							case 0 :
								//1 vs mobil
								fmForm = new MessageForm("1. hrac");
								TextField tfName = new TextField(
										"Jmeno: ", playerNames[0], 32,
										TextField.ANY);
								fmForm.addItem(tfName);
								
								//Zobrazi formular
								fmForm.setWaiting();
								midlet.display.setCurrent(fmForm);
								//Ceka dokud nebude stisknuto tlacitko
								while (fmForm.waiting) {
								}

								playerNames[0] = tfName.getString();

								// An empty name falls back to a fixed default.
								if (playerNames[0].length() == 0)
									playerNames[0] = "NONAME";

								//Vyvori hrace
								players[0] = new HumanPlayer(midlet,
										playerNames[0], 1, 100, 100, 255);
								// The human takes side 1 and the computer side 0.
								players[1] = new ComputerPlayer(midlet,
										"Mobil", 0, 255, 100, 100);
								twoPlayers = false;
								break;

							case 1 :
								//1 vs 1
								fmForm = new MessageForm("1. hrac");
								tfName = new TextField("Jmeno: ",
										playerNames[0], 32, TextField.ANY);
								fmForm.addItem(tfName);

								//Zobrazi formular
								fmForm.setWaiting();
								midlet.display.setCurrent(fmForm);
								//Ceka dokud nebude stisknuto tlacitko
								while (fmForm.waiting) {
								}

								playerNames[0] = tfName.getString();

								fmForm = new MessageForm("2. hrac");
								tfName = new TextField("Jmeno: ",
										playerNames[1], 32, TextField.ANY);
								fmForm.addItem(tfName);

								//Zobrazi formular
								fmForm.setWaiting();
								midlet.display.setCurrent(fmForm);
								//Ceka dokud nebude stisknuto tlacitko
								while (fmForm.waiting) {
								}

								playerNames[1] = tfName.getString();

								// Empty names get different defaults, so the two players can still
								// be told apart.
								if (playerNames[0].length() == 0)
									playerNames[0] = "NONAME";
								if (playerNames[1].length() == 0)
									playerNames[1] = "NONAME2";

								//Vyvori hrace
								players[0] = new HumanPlayer(midlet,
										playerNames[0], 1, 100, 100, 255);
								players[1] = new HumanPlayer(midlet,
										playerNames[1], 0, 255, 100, 100);
								twoPlayers = true;
								break;
						}
						//Vysledek: 0 - vs mobil, 1 1 vs 1;

						gameCanvas.lastKey = 0;
						// Leaves the mode loop, and the game block below uses the new player
						// objects.
						break;
					}
				}

				midlet.display.setCurrent(gameCanvas);
				gameCanvas.serviceRepaints();
			}

			//Nova hra
			{
				gameCanvas.loadGameImages();
				gameCanvas.showVersusScreen(players[0].getName(), players[1].getName());

				// Becomes false once both players are inactive; a play call may deactivate either
				// side.
				boolean running = true;

				// The board is reset before either side places figures. onTurnEnd then runs for
				// both, so each player knows the other's castle and trap from the first turn.
				gameCanvas.resetGame();

				//Rozmisti figurky
				players[0].placeFigures();
				players[1].placeFigures();

				//Urci hrad a past protivnika
				players[0].onTurnEnd();
				players[1].onTurnEnd();

				//Dokud nekdo nevyhraje
				while (running) {
					//Tah 1. hrace
					if (players[0].active)
						players[0].play();

					//Tah 2. hrace
					if (players[1].active)
						players[1].play();

					//Oba hraci skoncili
					if (!players[0].active && !players[1].active)
						running = false;
				}

				// With no winner the thread goes back to the main menu with no result screen.
				// Otherwise the winner is shown, checking players[0] first.
				String winnerName = "";
				int score = 0;
				//Vypise viteze
				if (players[0].won || players[1].won) {
					if (players[0].won) {
						winnerName = players[0].name;
						score = players[0].score;
					} else {
						winnerName = players[1].name;
						score = players[1].score;
					}

					// Redraws the board with a title line. The message box and three centred lines
					// are then drawn into the off-screen buffer and shown by repaint.
					gameCanvas
							.redraw(
									-1000,
									-1000,
									-1,
									winnerName.concat(" dobil/a hrad"),
									255, 255, 255);
					gameCanvas.drawMessageBox();

					gameCanvas.bufferGraphics.setColor(0, 0, 0);
					gameCanvas.bufferGraphics.drawString(winnerName, BoardCanvas.SCREEN_W / 2,
							BoardCanvas.SCREEN_H / 2 - gameCanvas.fontHeight / 2 - 4,
							Graphics.BASELINE | Graphics.HCENTER);

					gameCanvas.bufferGraphics.drawString("je vitez!",
							BoardCanvas.SCREEN_W / 2, BoardCanvas.SCREEN_H / 2
									+ gameCanvas.fontHeight / 2, Graphics.BASELINE
									| Graphics.HCENTER);

					gameCanvas.bufferGraphics.drawString("score: ".concat(String.valueOf(score)), BoardCanvas.SCREEN_W / 2,
							BoardCanvas.SCREEN_H / 2 + gameCanvas.fontHeight * 3 / 2
									+ 2, Graphics.BASELINE
									| Graphics.HCENTER);

					gameCanvas.repaint();
					
					//Chvili ceka
					try {
						// Waiting before lastKey is cleared keeps a key pressed during the last
						// move from dismissing the result at once.
						Thread.sleep(500);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					gameCanvas.lastKey = 0;
					// Spins until any key is pressed.
					while (gameCanvas.lastKey == 0) { //0 = nic nestisknuto
					}
					gameCanvas.pause(100);
				} else {
					gameCanvas.pause(100);
					continue loop;
				}

				//Ukladat score jen dokud se hraje s mobilem
				if (!twoPlayers && players[0].won) {
					//Ulozit score
					MessageForm fmForm = null;
					//Ulozi score
					ScoreSubmitter.addScore(score, winnerName);

					// sendScore ends the loop below. It becomes true on a successful upload or
					// when the second choice is picked, and stays false after a validation or
					// upload failure, which re-arms the form's waiting flag.
					boolean sendScore = false;
					ChoiceGroup cgSendScore = null;
					StringItem siInform = null;
					TextField tfName = null;
					boolean dataOK = false;

					//Tiskne score
					{
						sendScore = false;
						cgSendScore = new ChoiceGroup("Odeslat: ",
								ChoiceGroup.EXCLUSIVE);
						cgSendScore.append("ano", null);
						cgSendScore.append("ne", null);
						// Sending is preselected.
						cgSendScore.setSelectedIndex(0, true);

						siInform = new StringItem(null,
								"Score: " + String.valueOf(score));
						tfName = new TextField("Jmeno: ",
								winnerName, 32, TextField.ANY);
						TextField tfService = new TextField("Sluzba: ", "",
								32, TextField.ANY);
						// The phone field holds at most 12 characters and validation requires
						// exactly 12, so the number must fill the field.
						TextField tfTelNum = new TextField("Vase telefonni cislo: ",
								"420", 12, TextField.PHONENUMBER);

						fmForm = new MessageForm("Odeslat score");
						fmForm.addItem(cgSendScore);
						fmForm.addItem(siInform);
						fmForm.addItem(tfName);
						fmForm.addItem(tfService);
						fmForm.addItem(tfTelNum);

						//Zobrazi formular
						fmForm.setWaiting();
						midlet.display.setCurrent(fmForm);

						while (!sendScore) {
							//Ceka dokud nebude stisknuto tlacitko
							while (fmForm.waiting) {
							}

							sendScore = true;

							if (cgSendScore.getSelectedIndex() == 0) {
								//Send score

								//Zjistit, jestli je vse vyplneno
								//podle tohoto pojeksi, jestli se upload vubec bude zkouset
								dataOK = true;

								//Text
								if (tfName.getString().length() == 0)
									dataOK = false;
								//Sluzba
								if (tfService.getString().length() == 0)
									dataOK = false;
								//Tel. cislo
								if (tfTelNum.getString().length() != 12)
									dataOK = false;

								// Invalid input shows an alert and re-arms the form, so the next
								// confirmation is awaited again.
								if (!dataOK) {
									midlet
											.showAlert(
													"Chyba!",
													"Zadane udaje jsou nespravne nebo neuplne!");
									fmForm.setWaiting();
								}

								//Pokud je vyplnene vse
								if (dataOK) {
									// Only complete data reaches submitScore, and its boolean
									// result decides whether the loop ends.
									midlet.showAlert("Odeslani",
											"Nyni bude score odeslano...");

									//Pokusi se odeslat highscore
									dataOK = ScoreSubmitter.submitScore(String
											.valueOf(score), tfName
											.getString(), tfService
											.getString(), tfTelNum
											.getString());

									if (!dataOK) {
										// The form comes back first, so the alert returns to it
										// and not to the one before.
										midlet.display.setCurrent(fmForm);
										midlet.showAlert("Chyba odeslani!",
												"Score se nepodarilo odeslat!");
										fmForm.setWaiting();
									}
								}

								sendScore = dataOK;
							}
						}
					}
				}

				//Prepne zpet hru
				midlet.display.setCurrent(gameCanvas);
			}
		}
	}

}
