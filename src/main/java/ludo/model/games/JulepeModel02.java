/*
 * Runs a trick-taking card game with a shared plate. Each deal has a go phase where every player
 * says play or pass, then a discard phase where active players swap cards, then ordinary trick
 * play. startDealing funds the plate and resets the per-deal flags, and performCard drives the go
 * and discard phases before handing trick play to the superclass. getPartialScores and
 * updateOverallScores settle the plate and eliminate losers below zero. The playing array,
 * defender and goPhase steer rightPlayer, so the turn skips eliminated players, and players who
 * passed once the go phase ends.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;
import ludo.model.base.SpanishCardDeck;
import ludo.model.base.TrickCardGameModel;

public class JulepeModel02 extends TrickCardGameModel {
private static final int ADD_PLATE = 20, INIT_SCORE = 500;
public boolean goPhase, discardPhase;
private boolean playing[], aceRob;
private int dealToPlay;
private int defender;
public int plateValue;
private Card[] orderPack;
private boolean allPass;
private boolean eliminating = true;

@Override
public void getOptions(Properties prop) {
playerCount = Kit.zb(prop, "players", 6);
// The number of deals defaults to two per player, so six players give twelve deals before any
// tiebreak deal.
dealToPlay = Kit.zb(prop, "deals", playerCount * 2);
}

@Override
public void setInitialState() {
super.setInitialState();
plateValue = 0;
allPass = false;
for (int i = 0; i < playerCount; i++)
overallScore[i] = INIT_SCORE;
}

@Override
public void startDealing() {
// These flags are set before super.startDealing because dealing calls rightPlayer, which reads
// playing and goPhase.
playing = new boolean[playerCount];
defender = -1;
aceRob = false;
goPhase = true;
discardPhase = false;
super.startDealing();
// With an empty plate or after an all-pass deal, every live player antes; otherwise only the
// player left of the dealer pays.
if (plateValue == 0 || allPass)
for (int i = 0; i < playerCount; i++)
if (controller.eliminated[i] == 0)
overallScore[i] -= ADD_PLATE;
// The refill counts the left player's extra stake. With six live players and an empty plate, each
// pays 20, the plate grows by 20 * 7 = 140, and the left player pays 40 in all.
plateValue += ADD_PLATE * (plateValue != 0 && !allPass ? 1 : 1 + alivePlayers());
overallScore[leftPlayer(dealLeader)] -= ADD_PLATE;
allPass = false;
}

@Override
public void shuffle() {
super.shuffle();
// Keeps the shuffled order of the pack so that a passing player's hand goes to the bag in pack
// order.
orderPack = new Card[pack().cardAmount()];
for (int i = 0; i < orderPack.length; i++) {
orderPack[i] = pack().getCard(i);
}
}

private boolean forcedPlay() {
// The left neighbour of the dealer speaks last in the go round, so when exactly one other player
// is in, that player is forced to play.
if (goPhase && turnOwner == leftPlayer(dealLeader) && countPlaying() == 1) {
return true;
}
return false;
}

@Override
public String getForced(boolean isUserRequired) {
return forcedPlay() ? "play" : super.getForced(isUserRequired);
}

@Override
public String getBlind(boolean isTimeOut) {
if (forcedPlay()) {
return "play";
}
if (!discardPhase && !goPhase) {
return super.getBlind(isTimeOut);
}
if (discardPhase) {
String ret = "out";
int[] throwValues = new int[hand(turnOwner).cardAmount()];
Card[] cc = hand(turnOwner).getCards();
for (int i = 0; i < cc.length; i++) {
// Each card gets a random term, plus its trump bonus and score value unless time ran out. A card
// already in aheadCards gets 100 more, so it is picked last.
throwValues[i] = (aheadCards.contains(cc[i]) ? 100 : 0) + freeRndInt(10)
+ (isTimeOut ? 0 : (cc[i].suit == trumpCard.suit ? 10 : 0) + cardValue(cc[i], "score"));
}
int indexMin = Kit.minValuePositions(throwValues)[0];
// Discards the lowest-valued cards until at most five remain. Without a timeout, a non-defender
// also keeps discarding while the lowest value is under 15.
for (int countOut = 0; cc.length - countOut > 5 || (!isTimeOut && turnOwner != defender && throwValues[indexMin] < 15);
indexMin = Kit.minValuePositions(throwValues)[0], countOut++) {
ret += " " + cc[indexMin].key;
throwValues[indexMin] = Integer.MAX_VALUE;
}
return ret;
} else {
if (isTimeOut) {
return "pass";
}
// Each trump counts 8 plus the hand's score values. The player passes below a random threshold
// that starts at 20.
int aprox = hand(turnOwner).suitAmount(trumpCard.suit) * 8 + sumCardValues(hand(turnOwner), "score");
return aprox < 20 + freeRndInt(15) ? "pass" : "play";
}
}

@Override
public CardDeck createDeck() {
return new SpanishCardDeck("A" + (playerCount == 5 ? "" : "2") + "34567JQK", 0);
}

@Override
public int getDealingCards() {
return 5;
}

@Override
public int amountToDeal(int total, int cardsByPlayer) {
int pc = 0;
for (int i = 0; i < playerCount; i++) {
pc += controller.eliminated[i] > 0 ? 0 : 1;
}
// Only live players receive cards, five each, and the rest stay in the pack for replacements.
return pc * 5;
}

@Override
public int cardTo(int startPlayer, int cardNumber) {
for (int i = 0; i < cardNumber; i++)
startPlayer = rightPlayer(startPlayer);
return startPlayer;
}

@Override
public boolean mustStock() {
return false;
}

@Override
public String availableCommands() {
return "play pass out?";
}

@Override
public String sharedSetList() {
return "trump 1 pack 0 bag 0";
}

@Override
public boolean implicitClean() {
return false;
}

@Override
public boolean mayCant(int player, int suit) {
return false;
}

@Override
public boolean mayBeTrumpChanged(Card c) {
return false;
}

public int nowReplace() {
// The number of cards that will be drawn after the selected discards. With a five-card hand and
// two cards selected, 2 + 5 - 5 = 2.
return discardPhase ? aheadCards.size() + 5 - hand(turnOwner).cardAmount() : -1;
}

@Override
public void checkCard(Card card) {
if (!discardPhase) {
super.checkCard(card);
return;
}
// Releases the defender's earlier selection first, so the defender holds at most one selected
// card.
if (defender > -1 && defender == controller.localPlayer() && !aheadCards.isEmpty()) {
changeAhead(aheadCards.elementAt(0));
}
changeAhead(card);
}

@Override
public void checkCommand(String command) {
controller.fireFromGame(command.equals("out") ? command + " " + aheadStringCards() : command, false, true);
}

@Override
public boolean multipleCardAhead() {
return true;
}

@Override
public void checkAheadCard(Card c) {
changeAhead(c);
}

@Override
public void checkAhead(boolean turnArrived) {
// When the turn arrives during the discard phase, the superclass step is skipped, so the selection
// waits for the out command.
if (!turnArrived || !discardPhase) {
super.checkAhead(turnArrived);
}
}

@Override
public boolean isValidCard(Card c, int mode) {
if (goPhase) {
return false;
}
if (discardPhase) {
if (mode == 1 && isBefore(controller.localPlayer(), turnOwner, dealLeader)
|| c.set != hand(mode == 2 ? turnOwner : controller.localPlayer())) {
return false;
}
return true;
}
return super.isValidCard(c, mode);
}

@Override
public boolean isCommandVisible(String command, int mode) {
if (!controller.isWatching() && isValidCommand(command, mode, false)) {
return true;
}
return false;
}

@Override
public boolean isValidCommand(String command, int mode) {
return isValidCommand(command, mode, true);
}

private boolean isValidCommand(String command, int mode, boolean lookCardsAhead) {
if (mode == 1) {
return false;
}
if (goPhase) {
if (!command.equals("play") && !command.equals("pass")) {
return false;
}
return true;
}
if (discardPhase) {
// With lookCardsAhead false, visibility only checks the phase. The real check needs enough cards
// selected to leave at most five, and exactly one for the defender.
if (command.equals("out") && (!lookCardsAhead
|| aheadCards.size() >= hand(turnOwner).cardAmount() - 5
&& (turnOwner != defender || aheadCards.size() == 1))) {
return true;
} else {
return false;
}
} else {
return false;
}
}

@Override
public boolean continueTricks() {
talk(trickWinner, "" + tricksAchieved(trickWinner), false, false, false);
if (hand(trickWinner).isEmpty()) {
return false;
}
// Play continues only while some active player still short of the goal could reach it with the
// tricks already taken plus the cards left.
for (int i = 0; i < playerCount; i++)
if ((playing[i] || i == defender)
&& !goalAchieved(i) && tricksAchieved(i) + hand(i).cardAmount() >= (aceRob && i == leftPlayer(dealLeader) ? 3 : 2)) {
return true;
}
return false;
}

@Override
public void performCard(CardAction ca) {
if (!goPhase && !discardPhase) {
super.performCard(ca);
return;
}
if (ca.command.equals("out")) {
if (ca.cards != null && ca.cards.length > 0) {
moveCards(ca.cards, bag());
}
// The count is taken after the discards have left the hand, so it is the number of cards to draw.
int amount = 5 - hand(turnOwner).cardAmount();
if (turnOwner != defender) {
talk(turnOwner, "out" + amount, true, false, false);
}
if (amount > 0) {
int fromPack = Math.min(amount, pack().cardAmount());
Card[] replace = new Card[fromPack];
for (int i = 0; i < fromPack; i++) {
replace[i] = pack().getCard(i);
}
moveCards(replace, hand(turnOwner));
if (fromPack < amount) {
// When the pack runs short, the bag's cards, except as many as were just discarded, are reshuffled
// into the pack to finish the draw.
Card[] toPack = new Card[bag().cards.size() - ca.cards.length];
for (int i = 0; i < bag().cardAmount() - ca.cards.length; i++)
{
toPack[i] = bag().getCard(i);
}
moveCards(toPack, pack());
pack().shuffle(controlledRandom);
replace = new Card[amount - fromPack];
for (int i = 0; i < replace.length; i++) {
replace[i] = pack().getCard(i);
}
moveCards(replace, hand(turnOwner));
}
}
turnOwner = rightPlayer(turnOwner);
// The discard round ends once the turn gets back to the player who started it.
if (turnOwner == trickLeader) {
discardPhase = false;
controller.pause(2);
cleanTalk();
}
}
if (ca.command.equals("pass") || ca.command.equals("play")) {
talk(turnOwner, ca.command, true, false, true);
// This is evaluated before playing is updated, because forcedPlay counts the players who are
// already in.
boolean isForcedPlay = forcedPlay();
playing[turnOwner] = ca.command.equals("play");
if (!playing[turnOwner]) {
// bag hand
Card[] cc = hand(turnOwner).getCards();
Card[] toBag = new Card[cc.length];
int ifound = 0;
// The outer loop runs over orderPack, so the cards reach the bag in shuffled pack order rather
// than hand order.
for (int i = 0; i < orderPack.length; i++) {
for (int j = 0; j < cc.length; j++) {
if (orderPack[i] == cc[j]) {
toBag[ifound] = cc[j];
ifound++;
}
}
}
moveCards(toBag, bag());
}
if (turnOwner == leftPlayer(dealLeader) && playing[turnOwner]) {
moveCards(new Card[]{trumpCard}, hand(turnOwner));
// An unforced player who takes an ace as trump must win three tricks instead of two.
aceRob = !isForcedPlay && trumpCard.picture == 1;
}
if (turnOwner == leftPlayer(dealLeader)) {
int cp = countPlaying();
// When everyone passes, the deal scores nothing, allPass makes the next deal ante again, and a new
// deal starts unless the game is over.
if (cp == 0) {
controller.pause(1);
for (int i = 0; i < playerCount; i++) {
partialScore[i] = 0;
}
checkReachScoreFinal();
pauseScore();
allPass = true;
if (!isOver()) {
startDealing();
}
return;
}
if (cp == 1) {
// With a single player in, the dealer joins as defender and draws six cards from the pack.
defender = dealLeader;
Card[] toDefender = new Card[6];
for (int i = 0; i < 6; i++) {
toDefender[i] = pack().getCard(i);
}
moveCards(toDefender, hand(defender));
}
discardPhase = true;
goPhase = false;
}
turnOwner = defender > -1 ? defender : rightPlayer(turnOwner);
if (discardPhase) {
// trickLeader marks where the discard round started, so the round can detect its end.
trickLeader = turnOwner;
}
}
}

@Override
public void cleanTalk() {
for (int i = 0; i < playerCount; i++) {
if (controller.eliminated[i] == 0) {
cleanTalk(i);
}
}
}

@Override
public int rightPlayer(int index) {
// After the go phase, players who passed are skipped as well, unless they are the defender.
for (index = super.rightPlayer(index); controller.eliminated[index] > 0
|| (!goPhase && !playing[index] && index != defender);
index = super.rightPlayer(index)); //skip eliminated and not playing
return index;
}

@Override
public int leftPlayer(int index) {
do {
index = super.leftPlayer(index);
} while (controller.eliminated[index] > 0);
return index;
}

@Override
public int tricksAchieved(int i) {
// Each trick adds one card per active player to the winner's table. With three active players, six
// table cards mean two tricks.
return table(i).cardAmount() / countPlaying();
}

private int countPlaying() {
int ret = 0;
for (int i = 0; i < playerCount; i++) {
if (defender == i || playing[i]) {
ret++;
}
}
return ret;
}

private boolean goalAchieved(int player) {
if (tricksAchieved(player) >= (aceRob && player == leftPlayer(dealLeader) ? 3 : 2)) {
return true;
}
return false;
}

@Override
public void getPartialScores() {
int[] countWinLose = new int[2]; // winners, losers
for (int i = 0; i < playerCount; i++) {
if (playing[i]) {
countWinLose[goalAchieved(i) ? 0 : 1]++;
}
}

// The split depends on the defender. If the defender won, winners take half the plate rounded up;
// if the defender lost, they take the whole plate. Without a defender, winners share plate *
// losers.
int winValue = countWinLose[0] == 0 ? 0
: defender >= 0 ? (goalAchieved(defender) ? (plateValue + 1) / 2 : plateValue)
: plateValue * Math.max(countWinLose[1], 1) / countWinLose[0];

// Rounds the share up when it would not cover the total. A plate of 140 with three winners and one
// loser gives 46, and 3 * 46 = 138 < 140, so the share becomes 47.
if (defender < 0 && countWinLose[0] > 0
&& countWinLose[0] * winValue < plateValue * Math.max(1, countWinLose[1])) {
winValue++;
}
for (int i = 0; i < playerCount; i++) {
partialScore[i] = !playing[i] ? 0 : goalAchieved(i) ? winValue : -plateValue;
}
// Each loser pays a full plate back in. With a plate of 140, two winners taking 70 and one loser,
// 140 - 140 + 140 = 140.
plateValue = Math.max(0, plateValue - winValue * countWinLose[0] + plateValue * countWinLose[1]);
}

@Override
public boolean checkReachScoreFinal() {
// The game cannot end before the last scheduled deal unless only one player is left. A tie for the
// top score forces another deal.
if (dealCount < dealToPlay - 1 && alivePlayers() > 1) {
return false;
}

int[] reach = Kit.maxValuePositions(overallScore);
if (reach.length > 1) {
talk(-1, "mustbreakthrough", true, true, false);
return false;
} else {
winners = new boolean[playerCount];
winners[reach[0]] = true;
}
return true;
}

@Override
public void updateOverallScores() {
for (int i = 0; i < playerCount; i++) {
overallScore[i] += partialScore[i];
}

// Elimination stays open on the final deal only when there is a tie for the top score.
boolean mayElim = eliminating && (dealCount < dealToPlay - 1 || Kit.maxValuePositions(overallScore).length > 1);
while (mayElim) {
mayElim = false;
int whoElim = -1;
for (int i = 0; i < playerCount; i++) {
// The scan starts at the dealer and uses a strict comparison, so among equal scores the first
// player found is eliminated. The loop repeats while another candidate remains.
int who = (i + dealLeader) % playerCount;
if (controller.eliminated[who] == 0 && partialScore[who] < 0 && overallScore[who] < 0) {
if (whoElim > -1) {
mayElim = true;
}
if (whoElim < 0 || overallScore[who] < overallScore[whoElim]) {
whoElim = who;
}
}
}
if (whoElim > -1) {
controller.eliminate(whoElim);
controller.picture(new ShowTalk(whoElim, "eliminated", true, false));
}
}
}

@Override
public int[] getResults() {
int[] results = new int[playerCount];
int[] scores = new int[playerCount];

for (int i = 0; i < playerCount; i++) {
scores[i] = controller.eliminated[i] > 0 ? Integer.MIN_VALUE : overallScore[i];
}
int lastPosition = 0;
// Tied players share a rank and the next rank skips past them, so scores of 600, 600 and 500 rank
// 1, 1 and 3.
for (int[] mvp = Kit.maxValuePositions(scores); scores[mvp[0]] > Integer.MIN_VALUE; mvp = Kit.maxValuePositions(scores)) {
for (int i = 0; i < mvp.length; i++) {
results[mvp[i]] = lastPosition + 1;
scores[mvp[i]] = Integer.MIN_VALUE;
}
lastPosition += mvp.length;
}
for (int i = 0; i < playerCount; i++) {
if (controller.eliminated[i] > 0) {
// An eliminated player is ranked from the elimination value. With six players, a value of 1 gives
// rank 6.
results[i] = playerCount + 1 - controller.eliminated[i];
}
}
return results;
}

@Override
public String getScoreHeadings() {
return "tricksget partial overall";
}

@Override
public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
super.getScoreValue(sv, heading, player, wp);
if (heading.equals("overall") && controller.eliminated[player] > 0) {
sv.value = "eliminated";
sv.translate = true;
}
if (heading.equals("tricksget")) {
sv.value = playing != null && playing[player] ? "" + tricksAchieved(player) : "";
}
if (heading.equals("partial")) {
sv.value = ScoreValue.zeroEmpty(partialScore[player]);
sv.pointed = false;
}
}

@Override
public String getExtraHeadings() {
return "plate dealing";
}

@Override
public void getExtraValue(ExtraValue ev, boolean wp) {
if (ev.heading.equals("plate")) {
ev.value = "" + plateValue;
}
if (ev.heading.equals("dealing")) {
// After the scheduled deals, the column shows a translated tiebreak label instead of the deal
// counter.
ev.value = dealCount >= dealToPlay ? "breakthroughdeal" : (1 + dealCount) + "/" + dealToPlay;
ev.translate = dealCount >= dealToPlay;
ev.pointed = dealCount >= dealToPlay - 1;
}
}
}
