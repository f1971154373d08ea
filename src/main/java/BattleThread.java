/*
 * Runs the whole fight as one background loop that steps a script number held in GameCanvas: step
 * 10 loads the next opponent and its tables, step 2 shows the round banner, step 1 plays one
 * battle frame per pass, step 8 plays the game-over sequence, and step 0 and any other value only
 * sleep. Each battle frame advances both fighters from packed move data and lets the enemy AI pick
 * a move when the enemy is free. It then resolves hits, regenerates bars and checks for time-up or
 * knockout before passing the winner to finishRound. All fighter state lives in static GameCanvas
 * arrays where index 0 is the player and 1 the enemy; this class keeps only offsets, combo
 * counters, stun flags and hit-effect positions.
 */
import javax.microedition.lcdui.Image;

// 戦闘ループの本体を担うスレッド。
// 入力、AI、攻撃判定、決着までの流れをここでまとめている。
public class BattleThread extends Thread
{
	/**
	 * Loop condition of run, cleared by requestStop; it is checked once per pass, so a pass that
	 * is already sleeping finishes before the thread ends.
	 */
	private boolean running;
	/**
	 * Vertical shift added to fighterBaseY when drawFighters places the player, taken from the
	 * current step of a packed move sequence; reset to 0 at the start of every battle frame and
	 * when a round ends.
	 */
	private int playerOffset;
	/**
	 * Same vertical shift for the enemy, but it is not cleared each frame, so it keeps the last
	 * sequence step's value until another sequence step or a round end overwrites it.
	 */
	private int enemyOffset;
	/**
	 * Counts passes in step 1, where it drives the clock every third frame and the regen
	 * intervals, and in step 2, where it times the banner; step 2 sets it back to 0 when it hands
	 * over to step 1.
	 */
	private int frameCounter;
	/**
	 * Hit-effect position for a hit the player takes; any x above 0 means an effect is pending,
	 * and it is drawn once and then set to -1.
	 */
	private int playerPopupX;
	private int playerPopupY;
	/**
	 * Hit-effect position for a hit the enemy takes, handled the same way as the player's.
	 */
	private int enemyPopupX;
	private int enemyPopupY;
	/**
	 * Counts hits the player takes: each hit from enemy anim 4 adds 10, and the player is knocked
	 * down once the tens digit passes 3 or the ones digit passes 2; a guarded hit resets it.
	 * Example: four such hits make 40, 40 / 10 = 4 > 3, so the fourth one knocks down and clears
	 * it.
	 */
	private int playerCombo;
	/**
	 * Mirror of playerCombo for hits the enemy takes from player anim 4.
	 */
	private int enemyCombo;
	/**
	 * Set when the enemy lands an unguarded hit with anim 16 to 21; while set, the player's
	 * pendingMove and charge release are ignored. Cleared when the player's knockdown countdown
	 * reaches 2, or when the player lands an unguarded hit that interrupts an enemy sequence.
	 */
	private boolean playerGuard;
	/**
	 * Enemy counterpart of playerGuard; while set, each free enemy frame goes to toggleStance
	 * instead of the queue or the AI.
	 */
	private boolean enemyGuard;
	private final GameCanvas canvas;
	/**
	 * Percent chance, indexed by fightIndex, that a free enemy frame runs the planned AI instead
	 * of chooseEnemyMove, so fightIndex must stay within 0 to 3 here. Example: fightIndex 2 lets
	 * rolls 0 to 69 through, 70 of 100.
	 */
	private final int[] aggressionThresholds = { 0, 30, 70, 80 };

	/**
	 * Only binds the loop to the canvas it draws into; nothing runs until the thread is started.
	 */
	public BattleThread(final GameCanvas c)
	{
		canvas = c;
		running = true;
		playerOffset = 0;
		enemyOffset = 0;
		frameCounter = 0;
	}

	@Override public void run()
	{
		boolean enemyHits;
		boolean playerHits;
		// Player animation captured at the start of a battle frame, before input or sequences
		// change it, so chooseEnemyMove answers what the player was doing; later reused to hold
		// the player's attack priority.
		int playerAnim;
		int damage;
		int hitHeight;

		// Shows screen 0 and paints the top 160 rows once before the loop starts.
		canvas.setScreen(0);
		canvas.show();
		canvas.repaint(0, 0, GameCanvas.screenWidth, 160);

		while (running)
		{
			// An options request pauses the fight: the current screen and script step are saved
			// and scriptStep is set to 0, whose branch only sleeps, so no battle frame runs until
			// the step is restored. When screenState is already 4, the saved values are left
			// untouched.
			if (GameCanvas.optionsRequested)
			{
				canvas.setOptionsOpen(true);
				GameCanvas.menuOpen = true;
				GameCanvas.optionsRequested = false;
				if (GameCanvas.screenState != 4)
				{
					GameCanvas.savedScreenState = GameCanvas.screenState;
					GameCanvas.savedScriptStep = GameCanvas.scriptStep;
					GameCanvas.scriptStep = 0;
				}
				canvas.repaint();
			}

			switch (GameCanvas.scriptStep)
			{
				// Idle step, also used while options are open.
				case 0:
					canvas.pause(200);
					break;
				case 1:
					playerAnim = GameCanvas.playerAnimState[0];
					// Input is applied only while the player is not stunned by playerGuard: a
					// queued pendingMove wins and is consumed; otherwise a released charge ends an
					// anim-3 move by returning to anim 1 with zero movement.
					if (!playerGuard)
					{
						if (GameCanvas.pendingMove != -1)
						{
							GameCanvas.playerAnimState[0] = GameCanvas.pendingMove;
							GameCanvas.pendingMove = -1;
						}
						else if (GameCanvas.chargeReleased && GameCanvas.playerAnimState[0] == 3)
						{
							GameCanvas.playerAnimState[0] = 1;
							GameCanvas.attackDirection[0] = 0;
							GameCanvas.chargeReleased = false;
						}
					}
					// specialCharge counts down by one per battle frame and stops at 0.
					if (GameCanvas.specialCharge > 0)
						GameCanvas.specialCharge -= 1;

					// 技データの各要素: 移動量・縦オフセット・アニメ番号をビットで詰めている
					playerOffset = 0;
					// fighterState below the sequence count means a sequence is playing and
					// fighterTimer is its step. Bits 20-21 minus 1 give the horizontal sign and
					// bits 14-19 the distance; bits 12-13 minus 1 and bits 6-11 give the vertical
					// offset; bits 0-5 give the animation. Example: 2 in bits 20-21 and 4 in bits
					// 14-19 move the slider by (2 - 1) * 4 = 4, while 0 there would give -4. After
					// the last step fighterState is set to the count, which means no sequence.
					if (GameCanvas.fighterState[0] < GameCanvas.playerSequences.length)
					{
						canvas.moveSliderStart(((GameCanvas.playerSequences[GameCanvas.fighterState[0]][GameCanvas.fighterTimer[0]] >> 20 & 3) - 1) * (GameCanvas.playerSequences[GameCanvas.fighterState[0]][GameCanvas.fighterTimer[0]] >> 14 & 63));
						playerOffset = ((GameCanvas.playerSequences[GameCanvas.fighterState[0]][GameCanvas.fighterTimer[0]] >> 12 & 3) - 1) * (GameCanvas.playerSequences[GameCanvas.fighterState[0]][GameCanvas.fighterTimer[0]] >> 6 & 63);
						GameCanvas.playerAnimState[0] = GameCanvas.playerSequences[GameCanvas.fighterState[0]][GameCanvas.fighterTimer[0]] & 63;
						GameCanvas.fighterTimer[0] += 1;
						if (GameCanvas.fighterTimer[0] == GameCanvas.playerSequences[GameCanvas.fighterState[0]].length)
						{
							GameCanvas.fighterState[0] = GameCanvas.playerSequences.length;
						}
					}
					else if (GameCanvas.fighterOffset[0] > 0)
					{
						// Knockdown countdown, run after the knockdown sequence has played. At 2
						// the player enters anim 12, which hits cannot reach, and playerGuard
						// clears; at 0 the player stands in anim 0 and inputHeld is cleared.
						GameCanvas.fighterOffset[0] -= 1;
						if (GameCanvas.fighterOffset[0] == 0)
						{
							GameCanvas.playerAnimState[0] = 0;
							GameCanvas.inputHeld[0] = false;
						}
						else if (GameCanvas.fighterOffset[0] == 2)
						{
							playerGuard = false;
							GameCanvas.playerAnimState[0] = 12;
						}
					}
					else if (GameCanvas.playerAnimState[0] == 3)
					{
						// Anim 3 turns back into 2 with a move by attackDirection, and later in
						// the frame anim 2 turns into 3 with another move, so a step move shifts
						// the slider at both points on each frame.
						GameCanvas.playerAnimState[0] = 2;
						canvas.moveSliderStart(GameCanvas.attackDirection[0]);
					}
					else if (GameCanvas.playerAnimState[0] == 8)
					{
						// Anim 8 drops back to 7, which the charge update below turns into 8 again
						// while adding 2 energy, so this pair refills energy on each frame until
						// full.
						GameCanvas.playerAnimState[0] = 7;
					}
					else if (GameCanvas.playerAnimState[0] != 13 && GameCanvas.playerAnimState[0] != 6)
					{
						// In any state other than 13 and 6, comboLock counts down. Once it drops
						// below 0 the idle choice is made: anim 13 while inputHeld is set,
						// otherwise 0 becomes 1 and anything else becomes 0. Anims 13 and 6 are
						// left unchanged here.
						GameCanvas.comboLock -= 1;
						if (GameCanvas.comboLock < 0)
						{
							GameCanvas.comboLock = 0;
							if (GameCanvas.inputHeld[0])
								GameCanvas.playerAnimState[0] = 13;
							else if (GameCanvas.playerAnimState[0] == 0)
								GameCanvas.playerAnimState[0] = 1;
							else
								GameCanvas.playerAnimState[0] = 0;
						}
					}

					if (GameCanvas.fighterState[1] < GameCanvas.enemySequences.length)
					{
						// Enemy sequence playback uses the same packed layout, applied through
						// moveSliderEnd and enemyOffset.
						canvas.moveSliderEnd(((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 20 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 14 & 63));
						enemyOffset = ((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 12 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 6 & 63);
						GameCanvas.playerAnimState[1] = GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] & 63;
						GameCanvas.fighterTimer[1] += 1;
						if (GameCanvas.fighterTimer[1] == GameCanvas.enemySequences[GameCanvas.fighterState[1]].length)
						{
							GameCanvas.fighterState[1] = GameCanvas.enemySequences.length;
						}
					}
					else if (GameCanvas.fighterOffset[1] > 0)
					{
						GameCanvas.fighterOffset[1] -= 1;
						if (GameCanvas.fighterOffset[1] == 0)
						{
							// When the enemy's knockdown countdown reaches 0, it rises into anim 6
							// with a chance of 30 * fightIndex percent, else into anim 0. Example:
							// fightIndex 1 gives 30 of 100 rolls, fightIndex 3 gives 90.
							if (Math.abs(GameCanvas.random.nextInt()) % 100 < 30 * GameCanvas.fightIndex)
							{
								if (GameCanvas.inputHeld[0])
									GameCanvas.playerAnimState[1] = 6;
								else
									GameCanvas.playerAnimState[1] = 6;
							}
							else
							{
								GameCanvas.playerAnimState[1] = 0;
							}
						}
						else if (GameCanvas.fighterOffset[1] == 2)
						{
							GameCanvas.playerAnimState[1] = 12;
							enemyGuard = false;
						}
					}
					else if (GameCanvas.enemyReach != 0 || enemyGuard)
					{
						// While the enemy shows reach or enemyGuard is set, a free frame only
						// flips stance; toggleStance turns any non-zero animation into 0, so an
						// attack pose ends on the next free frame.
						toggleStance();
					}
					else if (GameCanvas.enemyMoveQueue[0] >= 0)
					{
						// enemyMoveQueue is a two-slot queue with -1 marking an empty slot: slot 0
						// is played, slot 1 moves up, and slot 1 is cleared.
						GameCanvas.playerAnimState[1] = GameCanvas.enemyMoveQueue[0];
						GameCanvas.enemyMoveQueue[0] = GameCanvas.enemyMoveQueue[1];
						GameCanvas.enemyMoveQueue[1] = -1;
					}
					else if (GameCanvas.enemyEnergyShown == GameCanvas.maxEnergy || Math.abs(GameCanvas.random.nextInt()) % 100 < aggressionThresholds[GameCanvas.fightIndex])
					{
						// With full energy the planned AI always runs; otherwise it runs when a 0
						// to 99 roll falls under aggressionThresholds[fightIndex]. Fights 0 to 2
						// use decideAiMove and any later fight uses decideAiMoveAlt; failed rolls
						// fall through to chooseEnemyMove with the player's animation from the
						// start of the frame.
						switch (GameCanvas.fightIndex)
						{
							case 0:
							case 1:
							case 2:
								decideAiMove();
								break;
							default:
								decideAiMoveAlt();
								break;
						}
					}
					else
					{
						chooseEnemyMove(playerAnim);
					}

					// A newly chosen enemy step move (anim 2) moves at once, and again when it
					// turns into anim 3 further down.
					if (GameCanvas.playerAnimState[1] == 2)
					{
						canvas.moveSliderEnd(GameCanvas.attackDirection[1]);
					}
					// This first draw places both fighters before hits are resolved and also sets
					// the draw positions and reach used by the hit tests; only rows 50 to 129 are
					// repainted.
					drawFighters();
					canvas.repaint(0, 50, GameCanvas.screenWidth, 80);
					canvas.pause(50);
					// Post-increment tests the old count, so the clock drops on passes 0, 3, 6 and
					// so on. Its two digits are cut from digitSheet in 12-wide columns. Example:
					// roundTimer 47 draws from source x 4 * 12 = 48, then 7 * 12 = 84.
					if (frameCounter++ % 3 == 0)
					{
						GameCanvas.roundTimer -= 1;
						DrawUtil.fillRectColor(canvas.bufferGraphics, 49, 9, 24, 14, DrawUtil.toRgb(255, 255, 0));
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.digitSheet, 49, 9, 12, 14, GameCanvas.roundTimer / 10 * 12, 0);
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.digitSheet, 61, 9, 12, 14, GameCanvas.roundTimer % 10 * 12, 0);
					}
					// 互いの攻撃が届いているか
					enemyHits = (GameCanvas.playerAnimState[0] != 15 && GameCanvas.playerAnimState[0] != 14 && GameCanvas.playerAnimState[0] != 12 && GameCanvas.enemyReach != 0 && GameCanvas.enemyDrawX - GameCanvas.enemyReach < GameCanvas.sliderBounds[0]);
					playerHits = (GameCanvas.playerAnimState[1] != 15 && GameCanvas.playerAnimState[1] != 14 && GameCanvas.playerAnimState[1] != 12 && GameCanvas.playerReach != 0 && GameCanvas.playerDrawX + GameCanvas.playerReach > GameCanvas.sliderBounds[1]);
					// On a trade, each side's priority is bits 24-25 of its frame data. The higher
					// priority cancels the other side's hit, and equal priorities let both hits
					// land. Example: player priority 2 against enemy priority 1 clears enemyHits.
					if (enemyHits && playerHits)
					{
						playerAnim = GameCanvas.spriteDataA[GameCanvas.playerAnimState[0]] >> 24 & 3;
						final int enemyPriority = GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 24 & 3;
						if (playerAnim > enemyPriority)
						{
							enemyHits = false;
						}
						else if (playerAnim < enemyPriority)
						{
							playerHits = false;
						}
					}
					if (enemyHits)
					{
						// Damage is bits 0-3 of the enemy's frame entry (0 to 15), and the hit
						// height is bits 26-27.
						damage = GameCanvas.frameTable[GameCanvas.playerAnimState[1]] & 15;
						hitHeight = GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 26 & 3;
						// The guard pose, anim 6, stops heights 1 and 2 through the high test and
						// 0 and 2 through the low test, so together only height 3 gets past it.
						final boolean playerGuardsHigh = GameCanvas.playerAnimState[0] == 6 && (hitHeight == 2 || hitHeight == 1);
						final boolean playerGuardsLow = GameCanvas.playerAnimState[0] == 6 && (hitHeight == 2 || hitHeight == 0);
						// A blocked hit costs no stamina: it plays the guard sound, clears
						// playerCombo and moves the two slider ends by 2 in opposite directions.
						if (playerGuardsHigh || playerGuardsLow)
						{
							if (GameCanvas.soundEnabled)
							{
								GameCanvas.defenseSound.stop();
								GameCanvas.defenseSound.play(1, 3);
							}
							playerCombo = 0;
							canvas.moveSliderStart(-2);
							canvas.moveSliderEnd(2);
						}
						else
						{
							if (GameCanvas.soundEnabled)
							{
								GameCanvas.hitSound.stop();
								GameCanvas.hitSound.play(1, 3);
							}
							// An unguarded hit cancels any sequence the player was playing and
							// also clears enemyGuard.
							if (GameCanvas.fighterState[0] < GameCanvas.playerSequences.length)
							{
								GameCanvas.fighterState[0] = GameCanvas.playerSequences.length;
								enemyGuard = false;
							}
							// Enemy anims 16 to 21 set playerGuard, which suspends the player's
							// input handling at the top of the frame.
							if (GameCanvas.playerAnimState[1] >= 16 && GameCanvas.playerAnimState[1] <= 21)
							{
								playerGuard = true;
							}
							switch (GameCanvas.playerAnimState[1])
							{
								// Anims 18 and 21 always knock down: the player's last sequence
								// plays from step 0, followed by an 8-frame countdown.
								case 18:
								case 21:
								{
									GameCanvas.fighterOffset[0] = 8;
									GameCanvas.fighterState[0] = GameCanvas.playerSequences.length - 1;
									GameCanvas.fighterTimer[0] = 0;
									break;
								}
								default:
								{
									// Other hits stagger the player unless the combo limit is
									// reached, which starts the same knockdown with a 4-frame
									// countdown instead.
									if (GameCanvas.playerAnimState[1] == 4)
									{
										playerCombo += 10;
									}
									if (playerCombo / 10 > 3 || playerCombo % 10 > 2)
									{
										playerCombo = 0;
										GameCanvas.fighterOffset[0] = 4;
										GameCanvas.fighterState[0] = GameCanvas.playerSequences.length - 1;
										GameCanvas.fighterTimer[0] = 0;
									}
									else
									{
										// The stagger pushes the player's slider back 4 and places
										// the hit effect 9 left of the player's position, lower
										// for lower heights: height 2 at fighterBaseY, height 0
										// twenty below. It then shows anim 11.
										canvas.moveSliderStart(-4);
										playerPopupX = GameCanvas.sliderBounds[0] - 9;
										playerPopupY = GameCanvas.fighterBaseY + (2 - hitHeight) * 10;
										GameCanvas.playerAnimState[0] = 11;
									}
									break;
								}
							}
							// Damage applies after every unguarded hit, knockdown or not; stamina
							// may reach 0 or below, which the end-of-frame check treats as a
							// knockout.
							GameCanvas.playerStamina -= damage;
							canvas.drawLeftStaminaBar();
						}
					}
					if (playerHits)
					{
						// Mirror of the enemy's hit, using spriteDataA for the player's attack;
						// the stagger moves the enemy slider end by -4 and places the effect 9
						// left of the enemy's position.
						damage = GameCanvas.spriteDataA[GameCanvas.playerAnimState[0]] & 15;
						hitHeight = GameCanvas.spriteDataA[GameCanvas.playerAnimState[0]] >> 26 & 3;
						final boolean enemyGuardsHigh = GameCanvas.playerAnimState[1] == 6 && (hitHeight == 2 || hitHeight == 1);
						final boolean enemyGuardsLow = GameCanvas.playerAnimState[1] == 6 && (hitHeight == 2 || hitHeight == 0);
						if (enemyGuardsHigh || enemyGuardsLow)
						{
							if (GameCanvas.soundEnabled)
							{
								GameCanvas.defenseSound.stop();
								GameCanvas.defenseSound.play(1, 3);
							}
							enemyCombo = 0;
							canvas.moveSliderStart(-2);
							canvas.moveSliderEnd(2);
						}
						else
						{
							if (GameCanvas.soundEnabled)
							{
								GameCanvas.hitSound.stop();
								GameCanvas.hitSound.play(1, 3);
							}
							if (GameCanvas.fighterState[1] < GameCanvas.enemySequences.length)
							{
								GameCanvas.fighterState[1] = GameCanvas.enemySequences.length;
								playerGuard = false;
							}
							if (GameCanvas.playerAnimState[0] >= 16 && GameCanvas.playerAnimState[0] <= 21)
							{
								enemyGuard = true;
							}
							switch (GameCanvas.playerAnimState[0])
							{
								case 18:
								case 21:
								{
									GameCanvas.fighterOffset[1] = 8;
									GameCanvas.fighterState[1] = GameCanvas.enemySequences.length - 1;
									GameCanvas.fighterTimer[1] = 0;
									break;
								}
								default:
								{
									if (GameCanvas.playerAnimState[0] == 4)
									{
										enemyCombo += 10;
									}
									if (enemyCombo / 10 > 3 || enemyCombo % 10 > 2)
									{
										enemyCombo = 0;
										GameCanvas.fighterOffset[1] = 4;
										GameCanvas.fighterState[1] = GameCanvas.enemySequences.length - 1;
										GameCanvas.fighterTimer[1] = 0;
									}
									else
									{
										canvas.moveSliderEnd(-4);
										enemyPopupX = GameCanvas.sliderBounds[1] - 9;
										enemyPopupY = GameCanvas.fighterBaseY + (2 - hitHeight) * 10;
										GameCanvas.playerAnimState[1] = 11;
									}
									break;
								}
							}
							GameCanvas.enemyStaminaShown -= damage;
							canvas.drawRightStaminaBar();
						}
					}
					// Step-move and charge updates run after hit resolution, so a fighter just
					// turned into anim 11 by a stagger skips them this frame.
					if (GameCanvas.playerAnimState[1] == 2)
					{
						GameCanvas.playerAnimState[1] = 3;
						canvas.moveSliderEnd(GameCanvas.attackDirection[1]);
					}
					else if (GameCanvas.playerAnimState[1] == 7)
					{
						// Charging (anim 7) at full energy returns to anim 0; otherwise it adds 2,
						// clamped to maxEnergy, and shows anim 8. Example: with a maxEnergy of 20,
						// a stored 19 becomes 21 and is clamped to 20.
						if (GameCanvas.enemyEnergyShown == GameCanvas.maxEnergy)
						{
							GameCanvas.playerAnimState[1] = 0;
						}
						else
						{
							GameCanvas.playerAnimState[1] = 8;
							GameCanvas.enemyEnergyShown += 2;
							if (GameCanvas.enemyEnergyShown > GameCanvas.maxEnergy)
							{
								GameCanvas.enemyEnergyShown = GameCanvas.maxEnergy;
							}
							canvas.drawRightEnergyBar();
						}
					}
					// Player step-move and charge updates, the same as the enemy's above.
					if (GameCanvas.playerAnimState[0] == 2)
					{
						GameCanvas.playerAnimState[0] = 3;
						canvas.moveSliderStart(GameCanvas.attackDirection[0]);
					}
					else if (GameCanvas.playerAnimState[0] == 7)
					{
						if (GameCanvas.playerEnergy == GameCanvas.maxEnergy)
						{
							GameCanvas.playerAnimState[0] = 0;
						}
						else
						{
							GameCanvas.playerAnimState[0] = 8;
							GameCanvas.playerEnergy += 2;
							if (GameCanvas.playerEnergy > GameCanvas.maxEnergy)
							{
								GameCanvas.playerEnergy = GameCanvas.maxEnergy;
							}
							canvas.drawLeftEnergyBar();
						}
					}
					// 一定フレームごとの自然回復
					if (frameCounter % GameCanvas.playerRegenInterval == 0)
					{
						// Regen uses frameCounter after its increment above, and each interval
						// must be non-zero because it is a modulus. Player stamina (+1) and energy
						// (+2) share playerRegenInterval, while the enemy has separate intervals
						// set per opponent in step 10. Example: with enemyStaminaInterval 30 the
						// enemy gains 1 stamina on every 30th frame.
						GameCanvas.playerStamina += 1;
						if (GameCanvas.playerStamina > GameCanvas.maxStamina)
						{
							GameCanvas.playerStamina = GameCanvas.maxStamina;
						}
						canvas.drawLeftStaminaBar();
					}
					if (frameCounter % GameCanvas.playerRegenInterval == 0)
					{
						GameCanvas.playerEnergy += 2;
						if (GameCanvas.playerEnergy > GameCanvas.maxEnergy)
						{
							GameCanvas.playerEnergy = GameCanvas.maxEnergy;
						}
						canvas.drawLeftEnergyBar();
					}
					if (frameCounter % GameCanvas.enemyStaminaInterval == 0)
					{
						GameCanvas.enemyStaminaShown += 1;
						if (GameCanvas.enemyStaminaShown > GameCanvas.maxStamina)
						{
							GameCanvas.enemyStaminaShown = GameCanvas.maxStamina;
						}
						canvas.drawRightStaminaBar();
					}
					if (frameCounter % GameCanvas.enemyEnergyInterval == 0)
					{
						GameCanvas.enemyEnergyShown += 2;
						if (GameCanvas.enemyEnergyShown > GameCanvas.maxEnergy)
						{
							GameCanvas.enemyEnergyShown = GameCanvas.maxEnergy;
						}
						canvas.drawRightEnergyBar();
					}
					// The second draw shows the post-hit animations, then any pending hit effect
					// is drawn over it for this frame only.
					drawFighters();
					if (playerPopupX > 0)
					{
						DrawUtil.drawImage(canvas.bufferGraphics, playerPopupX, playerPopupY, GameCanvas.effectImage);
						playerPopupX = -1;
					}
					if (enemyPopupX > 0)
					{
						DrawUtil.drawImage(canvas.bufferGraphics, enemyPopupX, enemyPopupY, GameCanvas.effectImage);
						enemyPopupX = -1;
					}
					canvas.repaint();
					canvas.pause(100);
					// Time-up is checked before knockout, so a round whose clock reaches 0 is
					// decided on stamina even if one side is at 0. Ties go to the enemy (winner
					// 1). The loser shows anim 22, and the message strip is covered with a patch
					// of backgroundImage before finishRound.
					if (GameCanvas.roundTimer == 0)
					{
						enemyOffset = 0;
						playerOffset = 0;
						GameCanvas.playerAnimState[0] = 0;
						GameCanvas.playerAnimState[1] = 0;
						drawFighters();
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.messageSheet, 18, 40, 85, 14, 0, 0);
						canvas.repaint();
						canvas.pause(1000);
						int winner;
						if (GameCanvas.playerStamina > GameCanvas.enemyStaminaShown)
						{
							winner = 0;
						}
						else
						{
							winner = 1;
						}
						GameCanvas.playerAnimState[1 - winner] = 22;
						drawFighters();
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.backgroundImage, 18, 40, 85, 14, 16, 16);
						canvas.finishRound(winner);
					}
					else if (GameCanvas.enemyStaminaShown <= 0 || GameCanvas.playerStamina <= 0)
					{
						// On a knockout the player is tested first, so a double knockout goes to
						// the enemy. The loser's last sequence, the same one heavy hits use, is
						// replayed step by step at 500 ms each and then marked finished. The loser
						// is set to anim 14 and finishRound receives the winner.
						enemyOffset = 0;
						playerOffset = 0;
						if (GameCanvas.soundEnabled)
						{
							GameCanvas.downSound.stop();
							GameCanvas.downSound.play(1, 3);
						}
						canvas.pause(500);
						int winner;
						if (GameCanvas.playerStamina <= 0)
						{
							winner = 1;
							GameCanvas.playerAnimState[winner] = 0;
							GameCanvas.fighterState[0] = GameCanvas.playerSequences.length - 1;
							for (int i = 0; i < GameCanvas.playerSequences[GameCanvas.fighterState[0]].length; i += 1)
							{
								canvas.moveSliderStart(((GameCanvas.playerSequences[GameCanvas.fighterState[0]][i] >> 20 & 3) - 1) * (GameCanvas.playerSequences[GameCanvas.fighterState[0]][i] >> 14 & 63));
								playerOffset = ((GameCanvas.playerSequences[GameCanvas.fighterState[0]][i] >> 12 & 3) - 1) * (GameCanvas.playerSequences[GameCanvas.fighterState[0]][i] >> 6 & 63);
								GameCanvas.playerAnimState[0] = GameCanvas.playerSequences[GameCanvas.fighterState[0]][i] & 63;
								drawFighters();
								canvas.repaint();
								canvas.pause(500);
							}
							GameCanvas.fighterState[0] = GameCanvas.playerSequences.length;
						}
						else
						{
							winner = 0;
							GameCanvas.playerAnimState[winner] = 0;
							GameCanvas.fighterState[1] = GameCanvas.enemySequences.length - 1;
							for (int i = 0; i < GameCanvas.enemySequences[GameCanvas.fighterState[1]].length; i += 1)
							{
								canvas.moveSliderEnd(((GameCanvas.enemySequences[GameCanvas.fighterState[1]][i] >> 20 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][i] >> 14 & 63));
								enemyOffset = ((GameCanvas.enemySequences[GameCanvas.fighterState[1]][i] >> 12 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][i] >> 6 & 63);
								GameCanvas.playerAnimState[1] = GameCanvas.enemySequences[GameCanvas.fighterState[1]][i] & 63;
								drawFighters();
								canvas.repaint();
								canvas.pause(500);
							}
							GameCanvas.fighterState[1] = GameCanvas.enemySequences.length;
						}
						GameCanvas.playerAnimState[1 - winner] = 14;
						drawFighters();
						canvas.finishRound(winner);
					}
					break;
				case 2:
					// Round banner: the first pass draws the fighters, the message and the round
					// number from digitSheet at column roundsPlayed + 1. Example: roundsPlayed 0
					// shows the digit at source x 12.
					if (frameCounter == 0)
					{
						drawFighters();
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.messageSheet, 29, 40, 52, 14, 30, 28);
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.digitSheet, 86, 40, 12, 14, 12 * (GameCanvas.roundsPlayed + 1), 0);
						canvas.repaint();
					}
					frameCounter += 1;
					// After 11 passes of 200 ms the script moves to step 1 with frameCounter back
					// at 0, so the first battle frame already ticks the clock, and the banner is
					// covered with background.
					if (frameCounter > 10)
					{
						GameCanvas.scriptStep = 1;
						frameCounter = 0;
						DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.backgroundImage, 29, 40, 70, 14, 27, 16);
						canvas.repaint();
					}
					canvas.pause(200);
					break;
				case 8:
				{
					DrawUtil.fillBackground(canvas.bufferGraphics);
					final String message = "GAME OVER";
					// Centers the text in a 120-wide area using the default font's width, then
					// types it one character more per 150 ms pass, starting from the empty prefix.
					int gameOverX = (120 - GameCanvas.getDefaultFont(canvas).stringWidth(message)) / 2;
					canvas.bufferGraphics.setFont(GameCanvas.getDefaultFont(canvas));
					for (int j = 0; j <= message.length(); j += 1)
					{
						DrawUtil.drawString(canvas.bufferGraphics, message.substring(0, j), gameOverX, 63);
						canvas.repaint();
						canvas.pause(150);
					}
					// 上下から帯を閉じていく
					for (int k = 0; k < 8; k += 1)
					{
						// Each of 8 passes adds a band screenHeight / 16 tall from the top
						// downward and one from 10 above the bottom upward. Example: screenHeight
						// 160 gives 10-high bands, the top ones at y 0 to 70 and the bottom ones
						// at y 140 down to 70.
						DrawUtil.fillRectColor(canvas.bufferGraphics, 0, k * (GameCanvas.screenHeight / 16), GameCanvas.screenWidth, GameCanvas.screenHeight / 16, DrawUtil.BLACK);
						DrawUtil.fillRectColor(canvas.bufferGraphics, 0, GameCanvas.screenHeight - 10 - (k + 1) * (GameCanvas.screenHeight / 16), GameCanvas.screenWidth, GameCanvas.screenHeight / 16, DrawUtil.BLACK);
						canvas.repaint();
						canvas.pause(100);
					}
					// Resets to the first opponent and switches to screen 2 with the script at 0.
					GameCanvas.fightIndex = 0;
					canvas.setScreen(2);
					GameCanvas.scriptStep = 0;
					canvas.show();
					break;
				}
				case 10:
					canvas.bufferGraphics.setFont(GameCanvas.getTextFont(canvas));
					// Opponent intro: the intro text for fightIndex is wrapped into textLines at
					// frameWidth - 7 and drawn on black, 15 rows apart.
					canvas.wrapText(GameCanvas.textLines, GameCanvas.introLines[GameCanvas.fightIndex], GameCanvas.frameWidth - 7);
					DrawUtil.fillRectColor(canvas.bufferGraphics, 0, 0, GameCanvas.frameWidth, GameCanvas.frameHeight, DrawUtil.BLACK);
					for (int k = 0; k < GameCanvas.textLines.size(); k += 1)
					{
						// Rows start at 63 + frameHeight - 129, so a frameHeight of 129 puts the
						// first line at y 63.
						DrawUtil.drawTextWithColor(canvas.bufferGraphics, (String) GameCanvas.textLines.elementAt(k), 5, 63 + GameCanvas.frameHeight - 129 + 15 * k, DrawUtil.BACKGROUND, DrawUtil.BLACK);
					}
					canvas.repaint();
					// The old background and enemy images are dropped and collected before the
					// next ones load, so old and new need not be held together. A failed load is
					// ignored and leaves the field null.
					GameCanvas.backgroundImage = GameCanvas.enemyImage = null;
					System.gc();
					canvas.pause(1000);
					try
					{
						GameCanvas.backgroundImage = Image.createImage("/bg" + GameCanvas.fightIndex + ".png");
					}
					catch (Exception e)
					{
					}
					// Per-opponent settings: enemy regen intervals, sprite row height, and the
					// frame and sequence tables used by hit tests, drawing and AI. A fightIndex
					// above 3 keeps the previous opponent's settings.
					switch (GameCanvas.fightIndex)
					{
						case 0:
							GameCanvas.enemyStaminaInterval = 30;
							GameCanvas.enemyEnergyInterval = 20;
							GameCanvas.enemyFrameHeight = 41;
							GameCanvas.frameTable = GameCanvas.spriteDataB;
							GameCanvas.enemySequences = GameCanvas.shapeTableA;
							break;
						case 1:
							GameCanvas.enemyStaminaInterval = 30;
							GameCanvas.enemyEnergyInterval = 15;
							GameCanvas.enemyFrameHeight = 41;
							GameCanvas.frameTable = GameCanvas.spriteDataC;
							GameCanvas.enemySequences = GameCanvas.shapeTableB;
							break;
						case 2:
							GameCanvas.enemyStaminaInterval = 20;
							GameCanvas.enemyEnergyInterval = 15;
							GameCanvas.enemyFrameHeight = 40;
							GameCanvas.frameTable = GameCanvas.spriteDataD;
							GameCanvas.enemySequences = GameCanvas.shapeTableC;
							break;
						case 3:
							GameCanvas.enemyStaminaInterval = 15;
							GameCanvas.enemyEnergyInterval = 10;
							GameCanvas.enemyFrameHeight = 41;
							GameCanvas.frameTable = GameCanvas.spriteDataE;
							GameCanvas.enemySequences = GameCanvas.shapeTableD;
							break;
						default:
							break;
					}

					// The background strip's height, 57 + frameHeight - 129, uses the same
					// frameHeight adjustment as the intro text.
					DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.backgroundImage, 2, 2, 116, 57 + GameCanvas.frameHeight - 129, 0, 0);
					canvas.repaint();
					try
					{
						GameCanvas.enemyImage = Image.createImage("/enemy" + GameCanvas.fightIndex + ".png");
					}
					catch (Exception e)
					{
					}
					canvas.pause(1000);
					// After resetting the fighters and starting the fight, the script is left at
					// 3, which this switch only idles on.
					canvas.resetFighterState();
					canvas.beginFight();
					GameCanvas.scriptStep = 3;
					break;
				default:
					canvas.pause(200);
					break;
			}
		}
	}

	/**
	 * Erases both fighters at their last drawn rectangles by copying from secondBuffer, whose rows
	 * sit bannerOffset higher, then recomputes positions, sprite, width and reach from the current
	 * animations and draws both. The erase must come first, because it reads the previous
	 * positions that are overwritten just after. Each erase rectangle is 10 wider than the sprite.
	 */
	public void drawFighters()
	{
		// 前回の描画位置を背景で塗り戻す
		DrawUtil.drawImageClipped(canvas.bufferGraphics, canvas.secondBuffer, GameCanvas.playerDrawX + GameCanvas.playerReach - GameCanvas.playerDrawWidth, GameCanvas.playerDrawY, GameCanvas.playerDrawWidth + 10, GameCanvas.playerDrawHeight, GameCanvas.playerDrawX + GameCanvas.playerReach - GameCanvas.playerDrawWidth, GameCanvas.playerDrawY - GameCanvas.bannerOffset);
		DrawUtil.drawImageClipped(canvas.bufferGraphics, canvas.secondBuffer, GameCanvas.enemyDrawX - GameCanvas.enemyReach - 10, GameCanvas.enemyDrawY, GameCanvas.enemyDrawWidth + 10, GameCanvas.enemyFrameHeight, GameCanvas.enemyDrawX - GameCanvas.enemyReach - 10, GameCanvas.enemyDrawY - GameCanvas.bannerOffset);
		// The player's position comes from sliderBounds[0]. spriteDataA bits 14-21 choose the
		// frame image, which is bottom-aligned in a 40-row box, and bits 22-23 times 8 give reach
		// (0, 8, 16 or 24), with the sprite's right edge at playerDrawX + playerReach. Example: an
		// image 30 high gets spriteTop 10.
		GameCanvas.playerDrawX = GameCanvas.sliderBounds[0];
		GameCanvas.playerDrawY = GameCanvas.fighterBaseY + playerOffset;
		final int spriteIndex = GameCanvas.spriteDataA[GameCanvas.playerAnimState[0]] >> 14 & 255;
		GameCanvas.playerDrawWidth = GameCanvas.frameImages[spriteIndex].getWidth();
		GameCanvas.playerDrawHeight = 40;
		final int spriteTop = 40 - GameCanvas.frameImages[spriteIndex].getHeight();
		GameCanvas.playerReach = (GameCanvas.spriteDataA[GameCanvas.playerAnimState[0]] >> 22 & 3) * 8;
		// The clip starts at x 2, so the player sprite cannot cover the two leftmost columns; the
		// full 120 by 160 clip is restored afterwards.
		canvas.bufferGraphics.setClip(2, 0, 120, 160);
		DrawUtil.drawImage(canvas.bufferGraphics, GameCanvas.playerDrawX + GameCanvas.playerReach - GameCanvas.playerDrawWidth, GameCanvas.playerDrawY + spriteTop, GameCanvas.frameImages[spriteIndex]);
		canvas.bufferGraphics.setClip(0, 0, 120, 160);
		// The enemy sprite is cut from enemyImage: bits 14-21 give source x, bits 10-13 the row
		// (times enemyFrameHeight), bits 4-9 the width and bits 22-23 times 8 the reach. Its left
		// edge is enemyDrawX - enemyReach.
		GameCanvas.enemyDrawX = GameCanvas.sliderBounds[1];
		GameCanvas.enemyDrawY = GameCanvas.fighterBaseY + enemyOffset;
		final int srcX = GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 14 & 255;
		final int srcY = (GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 10 & 15) * GameCanvas.enemyFrameHeight;
		GameCanvas.enemyDrawWidth = GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 4 & 63;
		GameCanvas.enemyReach = (GameCanvas.frameTable[GameCanvas.playerAnimState[1]] >> 22 & 3) * 8;
		// 右端からはみ出す分を切り詰める
		if (GameCanvas.enemyDrawX - GameCanvas.enemyReach + GameCanvas.enemyDrawWidth > GameCanvas.frameWidth - 2)
		{
			// Example: enemyDrawX 100, reach 8, width 30 and frameWidth 120 give a right edge of
			// 122 against a limit of 118, so the width drops by 4 to 26. The next erase also uses
			// this trimmed width.
			GameCanvas.enemyDrawWidth -= GameCanvas.enemyDrawX - GameCanvas.enemyReach + GameCanvas.enemyDrawWidth - (GameCanvas.frameWidth - 2);
		}
		DrawUtil.drawImageClipped(canvas.bufferGraphics, GameCanvas.enemyImage, GameCanvas.enemyDrawX - GameCanvas.enemyReach, GameCanvas.enemyDrawY, GameCanvas.enemyDrawWidth, GameCanvas.enemyFrameHeight, srcX, srcY);
	}

	/**
	 * Fallback AI. A separate roll first flips stance with a chance of 30 - 10 * fightIndex
	 * percent (30 on fight 0, 0 on fight 3). Inside a gap under 16, a single shared roll answers
	 * playerAnim through fixed percent bands; at range, that roll chooses among step moves, random
	 * moves, charging and guarding.
	 */
	public void chooseEnemyMove(final int playerAnim)
	{
		final int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
		if (Math.abs(GameCanvas.random.nextInt()) % 100 < 30 - 10 * GameCanvas.fightIndex)
		{
			toggleStance();
		}
		else if (GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0] < 16)
		{
			switch (playerAnim)
			{
				case 4:
				case 5:
				case 9:
				case 10:
					// Against player anims 4, 5, 9 and 10, putting anim 2 in enemyMoveQueue rather
					// than setting it starts the step on a later free frame that reaches the queue
					// check.
					if (roll < 35)
						pickRandomMove();
					else if (roll < 70)
						toggleStance();
					else
					{
						GameCanvas.enemyMoveQueue[0] = 2;
						GameCanvas.attackDirection[1] = 3;
					}
					break;
				case 7:
				case 8:
					if (roll < 25)
					{
						GameCanvas.playerAnimState[1] = 6;
					}
					else if (roll < 50)
					{
						GameCanvas.playerAnimState[1] = 6;
					}
					else if (roll < 70)
					{
						pickHeavyMove();
					}
					else
					{
						GameCanvas.playerAnimState[1] = 2;
						GameCanvas.attackDirection[1] = 3;
					}
					break;
				case 18:
				case 21:
					if (roll < 60)
						pickHeavyMove();
					else
						toggleStance();
					break;
				case 16:
				case 17:
				case 19:
				case 20:
					if (roll < 60)
					{
						GameCanvas.playerAnimState[1] = 6;
					}
					else if (roll < 80)
					{
						GameCanvas.playerAnimState[1] = 2;
						GameCanvas.attackDirection[1] = 3;
					}
					else
						pickHeavyMove();
					break;
				case 2:
				case 3:
					// Against a player step move, the sign of attackDirection[0] picks which table
					// of responses applies.
					if (GameCanvas.attackDirection[0] > 0)
					{
						if (roll < 35)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else if (roll < 50)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else if (roll < 70)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							pickHeavyMove();
					}
					else if (roll < 45)
					{
						GameCanvas.playerAnimState[1] = 2;
						GameCanvas.attackDirection[1] = -3;
					}
					else if (roll < 60)
						toggleStance();
					else
						pickHeavyMove();
					break;
				default:
					if (roll < 50)
					{
						GameCanvas.playerAnimState[1] = 6;
					}
					else if (roll < 85)
					{
						GameCanvas.playerAnimState[1] = 2;
						GameCanvas.attackDirection[1] = 3;
					}
					else
						pickHeavyMove();
					break;
			}
		}
		else if (roll < 55)
		{
			// At range: rolls 0 to 44 step with direction -3, 45 to 54 step with 3, 55 to 69 pick
			// a random move, 70 to 84 charge (anim 7), and 85 to 99 guard (anim 6).
			GameCanvas.playerAnimState[1] = 2;
			if (roll < 45)
				GameCanvas.attackDirection[1] = -3;
			else
				GameCanvas.attackDirection[1] = 3;
		}
		else if (roll < 70)
		{
			pickRandomMove();
		}
		else if (roll < 85)
			GameCanvas.playerAnimState[1] = 7;
		else
			GameCanvas.playerAnimState[1] = 6;
	}

	public void decideAiMove()
	{
		// Planned AI for fights 0 to 2. urgent holds when roundTimer is under 85 and either above
		// 50 or the player leads on stamina. Example: at 60 it is always urgent, at 40 only while
		// the player has more stamina, at 90 never. Without a full-energy special, the move comes
		// from percent bands keyed on the player's current animation, with separate tables for
		// gaps under 16 and wider.
		final boolean urgent = GameCanvas.roundTimer < 85 && (GameCanvas.roundTimer > 50 || GameCanvas.playerStamina > GameCanvas.enemyStaminaShown);
		final int gap = GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0];

		// With full energy and the player not in anim 14 or 15, a gap of 16 or less spends all
		// energy on sequence 0; a wider gap steps with -3 instead.
		if (GameCanvas.enemyEnergyShown == GameCanvas.maxEnergy && GameCanvas.playerAnimState[0] != 15 && GameCanvas.playerAnimState[0] != 14)
		{
			if (GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0] <= 16)
			{
				// Starting the sequence applies its first step here and advances fighterTimer to
				// 1, so playback in the main loop continues from step 1 on the next battle frame.
				GameCanvas.fighterTimer[1] = 0;
				GameCanvas.fighterState[1] = 0;
				GameCanvas.enemyEnergyShown = 0;
				canvas.drawRightEnergyBar();
				canvas.moveSliderEnd(((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 20 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 14 & 63));
				enemyOffset = ((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 12 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 6 & 63);
				GameCanvas.playerAnimState[1] = GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] & 63;
				GameCanvas.fighterTimer[1] += 1;
			}
			else
			{
				GameCanvas.playerAnimState[1] = 2;
				GameCanvas.attackDirection[1] = -3;
			}
		}
		else
		{
			final int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
			// A gap of exactly 16 can start the special above, but here it takes the ranged table.
			if (gap < 16)
			{
				switch (GameCanvas.playerAnimState[0])
				{
					case 4:
					case 5:
					case 9:
					case 10:
						// Rolls under 40 guard, and rolls 40 to 64 also guard when sliderBounds[1]
						// + 24 > 125, meaning the enemy position is above 101. Any roll under 30
						// also queues a random animOrder move after the guard.
						if (roll < 40 || (roll < 65 && GameCanvas.sliderBounds[1] + 24 > 125))
						{
							GameCanvas.playerAnimState[1] = 6;
							if (roll < 30)
							{
								GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
							}
						}
						else if (roll < 65)
						{
							GameCanvas.enemyMoveQueue[0] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else if (roll < 75)
							pickRandomMove();
						else
							toggleStance();
						break;
					case 7:
					case 8:
						// The sliderBounds[1] + 24 > 125 test, true once the enemy position passes
						// 101, forces the non-step choice here and in several cases below.
						if (roll < 70 || GameCanvas.sliderBounds[1] + 24 > 125)
						{
							pickRandomMove();
						}
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
						}
						break;
					case 16:
					case 19:
						if (roll < 50)
							pickRandomMove();
						else if (roll < 70)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else
							toggleStance();
						break;
					case 17:
					case 18:
					case 20:
					case 21:
						if (roll < 80)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else
							pickRandomMove();
						break;
					case 6:
						if (urgent)
						{
							if (roll < 70 || GameCanvas.sliderBounds[1] + 24 > 125)
								pickHeavyMove();
							else if (roll < 80)
								pickRandomMove();
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
						}
						else if (roll < 40 || GameCanvas.sliderBounds[1] + 24 > 125)
						{
							pickRandomMove();
						}
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						break;
					case 12:
					case 14:
						if (roll < 20)
							toggleStance();
						else if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 2;
							// The direction comes from parity: an odd roll gives 3, an even one
							// -3. Example: roll 37 gives (1 * 2 - 1) * 3 = 3.
							GameCanvas.attackDirection[1] = (roll % 2 * 2 - 1) * 3;
						}
						else
							GameCanvas.playerAnimState[1] = 7;
						break;
					case 2:
					case 3:
						if (GameCanvas.attackDirection[0] > 0)
						{
							if (roll < 40 || GameCanvas.sliderBounds[1] + 24 > 125)
							{
								pickRandomMove();
							}
							else if (roll >= 70 && !urgent)
							{
								toggleStance();
							}
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
						}
						else if (urgent)
						{
							if (roll < 30)
								pickRandomMove();
							else if (roll < 80)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else
								toggleStance();
						}
						else if (roll < 50)
							pickRandomMove();
						else if (roll < 75)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							toggleStance();
						break;
					default:
						if (roll < 70)
							pickRandomMove();
						else if (roll < 85)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							toggleStance();
						break;
				}
			}
			else
			{
				switch (GameCanvas.playerAnimState[0])
				{
					case 7:
					case 8:
						if (urgent)
						{
							// Against a charging player (anim 7 or 8) when urgent, the enemy
							// always steps with -3 and queues a follow-up: a random animOrder move
							// when the gap is under 24, otherwise another step.
							if (gap < 24)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
								GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
							}
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
								GameCanvas.enemyMoveQueue[0] = 2;
							}
						}
						else if (roll < 30)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
							GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
						}
						else
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						break;
					case 4:
					case 5:
					case 6:
					case 9:
					case 10:
						if (urgent)
						{
							if (roll < 20)
								pickRandomMove();
							else if (roll < 50 || (roll < 80 && gap > 24))
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else if (roll < 90)
							{
								GameCanvas.playerAnimState[1] = 7;
							}
							else
								toggleStance();
						}
						else if (roll < 30)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 80)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							pickRandomMove();
						break;
					case 2:
					case 3:
						if (GameCanvas.attackDirection[0] > 0)
						{
							if (roll < 40)
								pickRandomMove();
							else if (roll < 70)
							{
								GameCanvas.playerAnimState[1] = 2;
								if (urgent)
									GameCanvas.attackDirection[1] = -3;
								else
									GameCanvas.attackDirection[1] = 3;
							}
							else
								toggleStance();
						}
						else if (urgent)
						{
							if (roll < 70)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
							else
								GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 50)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else
							GameCanvas.playerAnimState[1] = 7;
						break;
					case 16:
					case 19:
						if (roll < 30)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else if (roll < 60)
							toggleStance();
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
						}
						break;
					case 17:
					case 18:
					case 20:
					case 21:
						if (roll < 80)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else
							pickRandomMove();
						break;
					case 12:
					case 14:
						if (urgent)
						{
							if (roll < 60)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else
								GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 50)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else
							toggleStance();
						break;
					default:
						if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 2;
							if (urgent)
								GameCanvas.attackDirection[1] = -3;
							else
								GameCanvas.attackDirection[1] = 3;
						}
						else if (roll < 90)
							pickRandomMove();
						else
							toggleStance();
						break;
				}
			}
		}
	}

	public void decideAiMoveAlt()
	{
		// Planned AI for fights after the third, built like decideAiMove with these differences.
		// The full-energy special is skipped when random.nextInt() % 3 is 0, and otherwise picks
		// sequence 0 or 1 at random. The close table applies at a gap of 16 or less. At range, a
		// guarding player (anim 6) always draws a step in a random direction.
		final boolean urgent = GameCanvas.roundTimer < 85 && (GameCanvas.roundTimer > 50 || GameCanvas.playerStamina > GameCanvas.enemyStaminaShown);
		final int gap = GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0];

		if (GameCanvas.enemyEnergyShown == GameCanvas.maxEnergy && GameCanvas.playerAnimState[0] != 15 && GameCanvas.playerAnimState[0] != 14 && !(GameCanvas.random.nextInt() % 3 == 0))
		{
			if (GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0] <= 16)
			{
				// Sequence index 0 or 1 chosen at random; enemySequences must hold at least two
				// sequences before the knockdown one.
				GameCanvas.fighterState[1] = Math.abs(GameCanvas.random.nextInt()) % 2;
				GameCanvas.fighterTimer[1] = 0;
				GameCanvas.enemyEnergyShown = 0;
				canvas.drawRightEnergyBar();
				canvas.moveSliderEnd(((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 20 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 14 & 63));
				enemyOffset = ((GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 12 & 3) - 1) * (GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] >> 6 & 63);
				GameCanvas.playerAnimState[1] = GameCanvas.enemySequences[GameCanvas.fighterState[1]][GameCanvas.fighterTimer[1]] & 63;
				GameCanvas.fighterTimer[1] += 1;
			}
			else
			{
				GameCanvas.playerAnimState[1] = 2;
				GameCanvas.attackDirection[1] = -3;
			}
		}
		else
		{
			final int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
			if (gap <= 16)
			{
				switch (GameCanvas.playerAnimState[0])
				{
					case 4:
					case 5:
					case 9:
					case 10:
						if (roll < 40 || GameCanvas.sliderBounds[1] + 24 > 125)
						{
							GameCanvas.playerAnimState[1] = 6;
							if (roll < 30)
							{
								GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
							}
						}
						else if (roll < 50)
						{
							GameCanvas.enemyMoveQueue[0] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else if (roll < 80)
							pickRandomMove();
						else
							toggleStance();
						break;
					case 7:
					case 8:
						if (roll < 70 || GameCanvas.sliderBounds[1] + 24 > 125)
						{
							pickRandomMove();
						}
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
						}
						break;
					case 16:
					case 19:
						if (roll < 20)
						{
							pickRandomMove();
						}
						else if (roll < 60)
							GameCanvas.playerAnimState[1] = 6;
						else if (roll < 80)
							toggleStance();
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						break;
					case 17:
					case 18:
					case 20:
					case 21:
						if (roll < 90)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else
							pickRandomMove();
						break;
					case 6:
						if (urgent)
						{
							if (roll < 30 || GameCanvas.sliderBounds[1] + 24 > 125)
								pickHeavyMove();
							else if (roll < 80)
								pickRandomMove();
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
						}
						else if (roll < 40 || GameCanvas.sliderBounds[1] + 24 > 125)
						{
							pickRandomMove();
						}
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						break;
					case 12:
					case 14:
						if (roll < 20)
							toggleStance();
						else if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = (roll % 2 * 2 - 1) * 3;
						}
						else
							GameCanvas.playerAnimState[1] = 7;
						break;
					case 2:
					case 3:
						if (GameCanvas.attackDirection[0] > 0)
						{
							if (roll < 50 || GameCanvas.sliderBounds[1] + 24 > 125)
							{
								pickRandomMove();
							}
							else if (roll >= 70 && !urgent)
							{
								toggleStance();
							}
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
						}
						else if (urgent)
						{
							if (roll < 30)
								pickRandomMove();
							else if (roll < 80)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else
								toggleStance();
						}
						else if (roll < 50)
							pickRandomMove();
						else if (roll < 75)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							toggleStance();
						break;
					default:
						if (roll < 70)
							pickRandomMove();
						else if (roll < 85)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							toggleStance();
						break;
				}
			}
			else
			{
				switch (GameCanvas.playerAnimState[0])
				{
					case 4:
					case 5:
					case 9:
					case 10:
						if (urgent)
						{
							if (roll < 20)
								pickRandomMove();
							else if (roll < 50 || (roll < 80 && gap > 24))
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else if (roll < 90)
							{
								GameCanvas.playerAnimState[1] = 7;
							}
							else
								toggleStance();
						}
						else if (roll < 30)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 80)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = 3;
						}
						else
							pickRandomMove();
						break;
					case 6:
					{
						GameCanvas.playerAnimState[1] = 2;
						if (roll < 50)
							GameCanvas.attackDirection[1] = -3;
						else
							GameCanvas.attackDirection[1] = 3;
						// 0〜1 個の前進を予約する
						final int queued = Math.abs(GameCanvas.random.nextInt()) % 2;
						// With queued equal to 1 only slot 0 is filled, so slot 1 keeps whatever
						// it held.
						for (int i = 0; i < queued; i += 1)
						{
							GameCanvas.enemyMoveQueue[i] = 2;
						}
						break;
					}
					case 7:
					case 8:
						if (urgent)
						{
							if (gap < 24)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
								GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
							}
							else
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
								GameCanvas.enemyMoveQueue[0] = 2;
							}
						}
						else if (roll < 20)
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
							GameCanvas.enemyMoveQueue[0] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
						}
						else if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						break;
					case 16:
					case 19:
						if (roll < 40)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else if (roll < 60)
							toggleStance();
						else
						{
							GameCanvas.playerAnimState[1] = 2;
							GameCanvas.attackDirection[1] = -3;
						}
						break;
					case 17:
					case 18:
					case 20:
					case 21:
						if (roll < 90)
						{
							GameCanvas.playerAnimState[1] = 6;
						}
						else
							pickRandomMove();
						break;
					case 12:
					case 14:
						if (urgent)
						{
							if (roll < 60)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = -3;
							}
							else
								GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 50)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else
							toggleStance();
						break;
					case 2:
					case 3:
						if (GameCanvas.attackDirection[0] > 0)
						{
							if (roll < 40)
								pickRandomMove();
							else if (roll < 70)
							{
								GameCanvas.playerAnimState[1] = 2;
								if (urgent)
									GameCanvas.attackDirection[1] = -3;
								else
									GameCanvas.attackDirection[1] = 3;
							}
							else
								toggleStance();
						}
						else if (urgent)
						{
							if (roll < 70)
							{
								GameCanvas.playerAnimState[1] = 2;
								GameCanvas.attackDirection[1] = 3;
							}
							else
								GameCanvas.playerAnimState[1] = 7;
						}
						else if (roll < 50)
						{
							GameCanvas.playerAnimState[1] = 7;
						}
						else
							GameCanvas.playerAnimState[1] = 7;
						break;
					default:
						if (roll < 60)
						{
							GameCanvas.playerAnimState[1] = 2;
							if (urgent)
								GameCanvas.attackDirection[1] = -3;
							else
								GameCanvas.attackDirection[1] = 3;
						}
						else if (roll < 90)
							pickRandomMove();
						else
							toggleStance();
						break;
				}
			}
		}
	}

	/**
	 * Flips between idle anims 0 and 1; any other animation, such as an attack pose, becomes 0.
	 */
	public void toggleStance()
	{
		if (GameCanvas.playerAnimState[1] == 0)
			GameCanvas.playerAnimState[1] = 1;
		else
			GameCanvas.playerAnimState[1] = 0;
	}

	/**
	 * Sets the enemy to an animOrder entry chosen at random from the whole table, so animOrder
	 * must not be empty.
	 */
	public void pickRandomMove()
	{
		GameCanvas.playerAnimState[1] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % GameCanvas.animOrder.length];
	}

	/**
	 * While the player's inputHeld flag is set, picks from animOrder entries 5 to 7, otherwise
	 * from entries 0 to 4, so animOrder needs at least 8 entries.
	 */
	public void pickHeavyMove()
	{
		if (GameCanvas.inputHeld[0])
			GameCanvas.playerAnimState[1] = GameCanvas.animOrder[5 + Math.abs(GameCanvas.random.nextInt()) % 3];
		else
			GameCanvas.playerAnimState[1] = GameCanvas.animOrder[Math.abs(GameCanvas.random.nextInt()) % 5];
	}

	/**
	 * Ends the loop after its current pass; it does not interrupt a pause in progress.
	 */
	public void requestStop()
	{
		running = false;
	}

	/**
	 * Static setter for a given thread's private state; it returns the stored value so a caller
	 * can assign and use it in one expression. Setting 0 here restarts the clock and regen phase.
	 */
	static int setFrameCounter(final BattleThread thread, final int value)
	{
		thread.frameCounter = value;
		return value;
	}

	/**
	 * Setting true suspends the player's input handling in the battle frame until the knockdown
	 * countdown or an enemy-interrupting hit clears it.
	 */
	static boolean setPlayerGuard(final BattleThread thread, final boolean value)
	{
		thread.playerGuard = value;
		return value;
	}

	/**
	 * Setting true makes each free enemy frame flip stance instead of consulting the queue or the
	 * AI.
	 */
	static boolean setEnemyGuard(final BattleThread thread, final boolean value)
	{
		thread.enemyGuard = value;
		return value;
	}

	/**
	 * The hit code in this class only adds tens, so a ones digit that triggers knockdown above 2
	 * can only come through this setter.
	 */
	static int setPlayerCombo(final BattleThread thread, final int value)
	{
		thread.playerCombo = value;
		return value;
	}

	/**
	 * Same as setPlayerCombo, for the counter of hits the enemy takes.
	 */
	static int setEnemyCombo(final BattleThread thread, final int value)
	{
		thread.enemyCombo = value;
		return value;
	}
}
