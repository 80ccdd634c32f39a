/*
 * Runs one hand of a trick-taking card game with a trump suit, where players can declare pairs
 * (canticles) and exchange the face-up trump card ("rob"). performCard is the central state
 * machine: it applies a rob, a canticle or a played card, resolves the trick when the turn returns
 * to the leader, and then either refills hands from the pack or scores the hand and deals again.
 * Legality comes from isValidCard, compliesRestrictions and mayCant, which rank cards through
 * cardValue under headings such as "trick", "pisar" or "score". Announcements made before a
 * player's turn are stored in aheadCanticles and rob, and are later taken up by getForced and
 * checkAhead.
 */
package ludo.model.base;

public abstract class TrickCardGameModel extends CardGameModel
{
    /**
     * Command prefix offered when canticles can be declared; getBlind looks for this exact
     * substring in availableCommands().
     */
    public static final String CANT_COMMANDS = "cant0 cant1 cant2 cant3";
    
    public int trickTrump;
    public int trickLeader;
    public int trickWinner;
    public Card trumpCard;
    /**
     * Indexed by suit 0..3: the player who sang that suit's pair, or -1 when it has not been sung;
     * startDealing resets every entry to -1.
     */
    public int[] canticles;
    /**
     * Per player, the suit announced ahead of turn, with 4 meaning tute, or -1 for none.
     */
    public int[] aheadCanticles;
    /**
     * Per suit, how many cards the singer has played since singing; on the second play the pair's
     * visibility flags are cleared again.
     */
    public int[] trickCant;
    /**
     * Per team, the hand's score parts joined by "+", shown by getScoreValue.
     */
    public String[] detailled;
    public boolean[] alreadyCant;
    public boolean[] hideCanticles;
    public Card[] lastRobbed;
    public int rob; // 0: no posible, 1: valido en este juego; 2 valido en proximo juego. 
        
    private String lastHandInfo;
    
    private boolean finalDetectadoServer = false;   // el servidor detecto el puntaje final y la partida sigue
    
    public TrickCardGameModel()
    {
    }

    /**
     * Resets trick markers and per-player and per-team arrays, then defers to the base class, so
     * playerCount and the team count must already be set.
     */
    public void setInitialState()
    {
        trickTrump = trickLeader = trickWinner = -1;
        alreadyCant = new boolean[playerCount];
        detailled =new String[getTeamCount()];
        for(int i =0;i<getTeamCount();i++)
            detailled[i] = ""; 
        trumpCard = null;
        
        initAheadCant();
        
        super.setInitialState();
    }
    
    private void initAheadCant ()
    {
        aheadCanticles = new int[playerCount];
        for(int i=0;i<playerCount;i++)
            aheadCanticles[i] = -1;
    }
    
    public int[] ires() {return overallScore; }
    public String sres() {return lastHandInfo; }
    
    /**
     * Three or six players use a deck with two cards removed; any other count uses the forty-card
     * deck.
     */
    public CardDeck createDeck()
    {
        // con un numero de jugadores multiplo de 3 se quitan dos cartas del mazo
        if (playerCount % 3 == 0) 
            return new TakeTwoAwayCardDeck();
        return new FortyCardDeck(0);
    }
    public Card getCard(int suit, int picture)
    {
        return deck.getCard(deck.key(suit, picture));
    }
    public String sharedSetList() { return "trump 1 pack 0"; }
    public String ownedSetList() { return "thrown 1 hand "+cardsByPlayer()+" table 0"; }

    /**
     * Picks an automatic action for turnOwner: tute first, then canticles checked from the trump
     * suit onward, then rob, and otherwise the first valid card found from a random start index.
     * On timeout it skips straight to the card choice.
     */
    public String getBlind(boolean isTimeOut)
    {
        if (!isTimeOut && mayCant(turnOwner, 4)) return "tute"+turnOwner;
        for(int i =0;i<4;i++)
        {
            int x;
            // Suits are visited in the order trump, trump+1, …, modulo 4; with trump suit 2 that
            // is 2, 3, 0, 1.
            if (!isTimeOut && trumpCard != null && mayCant(turnOwner, x = (i + trumpCard.suit) % 4))
                return "cant" + x;
        }
        if (!isTimeOut && mayRob(turnOwner, true))
            return "rob";
        Card opt[] = hand(turnOwner).getCards();
        String ret0 = null;    
        String ret1 = null;
        if (opt.length > 0)
        {
            int startFrom = freeRndInt(opt.length);
            for(int i=0;i<opt.length;i++)
            {
                Card c;
                // ret0 == null stops the search at the first valid card, so only that card is
                // checked for ret1.
                if (ret0 == null && isValidCard(c = opt[(i + startFrom) % opt.length], 2)) 
                {  
                    ret0 = c.key;
                    String avcom = availableCommands();
                    if (ret1 == null && !isTimeOut && avcom != null && avcom.indexOf(CANT_COMMANDS) > -1) 
                    {
                        // The partner picture is 11+12 minus the card's own picture, so a knight
                        // (11) maps to the king (12) and back. The card qualifies if it is below
                        // 11, if its partner is not in the same set, or if that suit is already
                        // sung.
                        if (c.picture < pictureCant(0) || getCard(c.suit, pictureCant(0) + pictureCant(1) - c.picture).set != c.set || canticles[c.suit] >= 0)
                            ret1 = c.key;
                    }
                }
            }
        }
        return ret1 != null ? ret1 : ret0;
    }

    public int getTrumpSuit()
    {
        return trumpCard == null ? -1 : trumpCard.suit;
    }
    
    public boolean hideCant(int suit) { return false; } // true para ocultar las cartas del canto
    
    /**
     * True when the local player has announced a canticle for this suit ahead of turn.
     */
    public boolean meAhead(int suit) // is the local player anticipated
    {
        int player = controller.localPlayer();
        if (player > -1 && aheadCanticles[player] == suit)
            return true;
        return false;
    }

    /**
     * Handles one action from turnOwner in this order: rob by clicking the trump card or sending
     * "rob", a canticle, then a played card with trick and hand resolution. Each early return
     * leaves the turn unchanged.
     */
    public void performCard(CardAction action)
    {
        if (finalDetectadoServer)
            controller.door.log("TUTE_FINAL_DETECTADO_Y_SIGUE; "+controller.door.getName(controller,0));
        
        // A plain click on the trump card while it still lies in the trump set is treated as a
        // rob.
        if (action.command == null && action.cards[0] == trumpCard && trumpCard.set == trump()) 
        { 
            doRob();
            return; 
        }

        if (action.command != null && action.command.equals("rob"))
        { 
            // Marks the rob as wanted; if it is not allowed yet, the pending value 2 is retried
            // when the next trick starts.
            rob = 2; 
            if (mayRobNow(true))
            { 
                controller.continueTurn = true; 
                doRob();
                return; 
            } 
        }
        
        if (action.command != null && action.command.startsWith("cant"))
        {
            int suitCant = Kit.zb(action.command, 4);
            
            // The singer is whoever holds either card of the pair, with the knight checked before
            // the king.
            int who = -1;
            for(int pc=0; pc<2; pc++)
            {
                CardSet cs = getCard(suitCant, pictureCant(pc)).set;
                for(int w=0;w<playerCount;w++)
                    if (who < 0 && cs == hand(w)) who = w;
            }
            if (who < 0) who = trickWinner; // si nadie tiene las cartas del canto, canta el ganador de la baza
            
            canticles[suitCant] = who;
            // The trump-suit pair is worth 40, any other suit 20; this detail string is built up
            // before the table points are added.
            appendDetail(getTeam(who), trumpCard != null && suitCant == trumpCard.suit ? 40 : 20);
            if (!hideCant(suitCant))
            {
                Card [] c = new Card [2];
                for(int i=0;i<2;i++) c[i] = getCard(suitCant, pictureCant(i));
                // Flags the pair as shown; trickCant restarting at 0 counts how long it stays
                // visible.
                setCardFlags(c, 1, 1);
            }
            else
                hideCanticles[suitCant] = true;
            controller.picture(new Canticle(who, suitCant, hideCanticles[suitCant]));
            trickCant[suitCant] = 0;
            if (aheadCanticles[who] == suitCant)
                aheadCanticles[who] = -1;
            alreadyCant[who] = true;
            return;
        }     
            
        if (action.cards == null)
            return;
        
        if (canticles != null)
            for(int i=0;i<4;i++)
                if (canticles[i] == turnOwner)
                {
                    // Each card the singer plays counts toward hiding his declared pairs; on the
                    // second play the flags reset.
                    trickCant[i]++;
                    if (trickCant[i] == 2)
                    {
                        Card [] c = new Card [2];
                        for(int j=0;j<2;j++) c[j] = getCard(i, pictureCant(j));
                        setCardFlags(c, -1, -1);
                    }
                }
        for(int i=0;i<playerCount;i++) alreadyCant[i] = false;  // tras jugar una carta se puede volver a cantar
        
        if (action.cards[0] == trumpReplacingCard())
            cleanRob(); // se jugo la carta que roba la pinta
        
        if (action.cards[0].set != hand(turnOwner) && controller.mode == 4)
        {
        	controller.door.log("TUTE_CARTA_MAL "+action.cards[0].key+" "+action.cards[0].set.name+" "+turnOwner+"; "+controller.door.getName(controller,0)+",mano "+(dealCount+1));
        	turnOwner = action.cards[0].set.owner;	
        }
                
        moveCard(action.cards[0], thrown(turnOwner));

        // The leader's card opens the trick: the leader is provisionally winning and trickTrump
        // takes the suit that was led.
        if (turnOwner == trickLeader)
        {
            trickWinner = trickLeader;
            trickTrump = action.cards[0].suit;
        }
        else if (action.cards != null && trickWinner > -1 &&
                 cardValue(first(action.cards), "trick") > 
                 cardValue(thrown(trickWinner).firstCard(), "trick"))
            trickWinner = turnOwner;
        
        // borrar aheadCanticles
        if (aheadCanticles != null)
            for(int i=0;i<playerCount;i++)
                if (aheadCanticles[i] > -1 && !hasCardsCant(i, aheadCanticles[i]))
                    aheadCanticles[i] = -1;

        // Play moves by rightPlayer; when the turn comes back to the leader, every player has
        // thrown and the trick is collected.
        turnOwner = rightPlayer(turnOwner);
        if (turnOwner != trickLeader)
            return;

        Card [] cmov = new Card[playerCount];
        for(int i =0;i<playerCount;i++) cmov[i] = thrown(i).firstCard();
        controller.pause(1);
        // Each player's thrown card goes onto the winner's table pile, and tricksAchieved counts
        // tricks from that pile.
        moveCards(cmov, table(trickWinner));
        
        if (trumpCard != null && hand(trickWinner).cardAmount() == getDealingCards() - 2)
            setCardFlags(new Card[]{trumpCard}, -1, -1);
            
        if (continueTricks())
        {
            turnOwner = trickLeader = trickWinner;

            // A pending rob (rob == 2) is carried out once the winner leads the new trick.
            if (rob == 2 && mayRobNow(false))
                doRob();
            
            if (mustStock())
            {
                // remember dealt cards, para que el que tenga uno de estos y tenga que robar (la pinta) espere al proximo juego
                lastRobbed = new Card [playerCount];
                for(int i=0;i<playerCount;i++)
		    lastRobbed[i] = pack().cardAmount() > i ? pack().getCard(i) : trump().firstCard();
                // Deals one card each from the pack and then from the trump set, starting at the
                // new leader.
                dealCards(new CardSet[]{pack(), trump()}, 1, turnOwner);
            
                if (pack().isEmpty())
                    cleanRob(); // no va a haber mas reparticiones
            }
            else
                lastRobbed = null;
                
            return;
        }
        lastRobbed = null;
        controller.pause(1);
        
        getPartialScores();
        updateOverallScores();

        // Builds a summary such as "75;45;pinta:K;.a.b;;cant:-1-10-1;": team scores, the trump
        // key, each player's table cards, and the singers concatenated per suit.
        lastHandInfo = "";
        for(int p:partialScore)
            lastHandInfo += p+";";
        if (trumpCard != null)
            lastHandInfo += "pinta:"+trumpCard.key+";";
        for(int i=0;i<playerCount;i++)
        {
            for(Card c:table(i).getCards())
                lastHandInfo += "."+c.key;
            lastHandInfo += ";";
        }
        if (canticles != null)
        {
            lastHandInfo += "cant:";
            for(int c:canticles)
                lastHandInfo += c;
            lastHandInfo += ";";
        }
        checkReachScoreFinal();
        // In mode 4, when canticles are used and a winner was found, winners is cleared so play
        // continues. finalDetectadoServer then makes every later performCard write a log line.
        if (canticles != null && controller.mode == 4 && winners != null)
        {
        	winners = null;
        	finalDetectadoServer = true;        	
        }
        pauseScore();
        if (!isOver())
            startDealing();
    }

    private void cleanRob()
    {
        rob = 0;
        setCardFlags(new Card[]{trumpCard}, -1, -1);
    }
    /**
     * Swaps the trump card with its replacing card in the holder's hand; rob state and trump flags
     * are cleared even when no replacing card exists.
     */
    private void doRob()
    {
        Card c = trumpReplacingCard();
        cleanRob();
        if (c == null)
            return;
        moveCards(new Card[]{trumpCard, c},
                  new CardSet[]{c.set, trump()}, 0);
        trumpCard = c;
    }
    
    /**
     * The pair pictures are 11 and 12, and cardValue("score") rates them 3 and 4 points.
     */
    public int pictureCant(int x)
    {
        return 11 + x; // caballo y rey
    }
    
    public boolean continueTricks()
    {
        return !hand(turnOwner).isEmpty();
    }
    
    /**
     * Adds up table card scores per team, plus 10 for the last trick and 40 or 20 per sung pair.
     * For example, 45 from the table, the last ten and a 20 pair give 75.
     */
    public void getPartialScores()
    {
        sumTableScores(partialScore, "score");

        for(int i=0;i<getTeamCount();i++)
            appendDetail(i, partialScore[i]);

        if (countLastTen())
        { 
            appendDetail(getTeam(trickWinner), 10);
            partialScore[getTeam(trickWinner)] += 10;
        }
                
        if (canticles != null)
            for(int i=0;i<4;i++)
                if (canticles[i] > -1)
                    partialScore[getTeam(canticles[i])] += i == trumpCard.suit ? 40 : 20;
    }
    
    public void appendDetail(int team, int value)
    {
        // Joins the values with "+": appending 20 and then 45 gives "20+45".
        detailled[team] += (detailled[team].length() > 0 ? "+" : "") + value;
    }

    public abstract void updateOverallScores();

    /**
     * With a fixed trump, the trump is the pack card just past the dealt cards, capped at the last
     * card. With 40 cards, 4 players and 6 cards each that is index 24; dealing all 40 gives index
     * 39.
     */
    public void shuffle()
    {
        super.shuffle();
        if (isAlwaysTrump())
        {
            //pinta
            trumpCard = pack().getCard(Math.min(deck.cards.length - 1, getDealingCards() * playerCount));
        }
    }
    
    public void startDealing()
    {
        trumpCard = null;
        lastRobbed = null;
        cleanRob();
        controller.picture(new ChangeTrumpSuit(-1));
        super.startDealing(); 
        for(int i=0;i<getTeamCount();i++)
            detailled[i] = ""; 
        trickLeader = turnOwner; 
        trickWinner = -1;
        if (canticles != null)
            for(int i=0;i<4;i++)
                canticles[i] = -1;
        if (trickCant != null)
            for(int i=0;i<4;i++)
                trickCant[i] = 0;
        hideCanticles = new boolean[4]; // falso para todos
        
        initAheadCant();
        
        // Hides every card's flags before the new trump is shown.
        setCardFlags(deck.cards, -1, -1);

        if (isAlwaysTrump())
        {
            controller.picture(new ChangeTrumpSuit(trumpCard.suit));
            // If dealing used up the whole pack, the trump card is already in a hand, so it is
            // only flagged visible there.
            if (pack().isEmpty()) // la pinta ya fue repartida
                setCardFlags(new Card[]{trumpCard}, 1, 1);
            else
                moveCard(trumpCard, trump());
        }
    }
    
    public boolean isAlwaysTrump() { return true; }
    public boolean mayBeTrumpChanged(Card c) { return true; }

    /**
     * True only when both pair cards of a real suit are in the player's hand and that suit is
     * still unsung; tute (4) always gives false.
     */
    public boolean hasCardsCant(int player, int suit)
    {
        if (canticles == null)
            return false;
            
        if (suit == 4) // tute
            return false;
        
        for(int i=0;i<2;i++)
            if (getCard(suit, pictureCant(i)).set != hand(player))
                return false;
        if (canticles[suit] < 0)
            return true;
        return false;
    }
    
    public int countCanticles(int player)
    {
        int can = 0;
        if (canticles != null)
            for (int i = 0; i < 4; i++)
                if (canticles[i] == player)
                    can++;
        return can;
    }
    
    /**
     * A team may sing only when it led the current trick, and isBefore must not place the player
     * before turnOwner in this round. While a stock remains, the team needs at least one trick.
     * Once all cards are dealt, its trick count must equal its canticles plus one, and a second
     * canticle cannot be in trump.
     */
    public boolean mayCant(int player, int suit)
    {
        int can = countCanticles(player);
        
        if (!hasCardsCant(player, suit))
            return false;
            
        int tc = getTeamCount();
        
        // Teams are assigned by seat modulo team count: with 4 players and 2 teams, seats 0 and 2
        // form team 0.
        if (trickLeader >= 0 && trickLeader % tc == player % tc)
        {
            // no se canta con cartas recien repartidas
            if (suit < 4 && lastRobbed != null && !cantWithRob())
                for(int i=0;i<lastRobbed.length;i++)
                    for(int j=0;j<2;j++)
                        if (getCard(suit, pictureCant(j)) == lastRobbed[i])
                            return false;
            
            int ztricks = tricksTeam(player % tc);            

            if ( (!isBefore(player, turnOwner, trickLeader)) &&
                 ( (getDealingCards() * playerCount < deck.cards.length) ? 
                   (ztricks > 0) : 
                   (ztricks == can + 1 && 
                    (can == 0 || suit != trumpCard.suit)) ) )
                return true;
        }    
        return false;
    }
    
    public boolean cantWithRob() { return false; }
        
    public int tricksTeam(int team)
    {
        int ret = 0;
        // Sums tricks for the seats team, team+teamCount, and so on up to playerCount.
        for(int i = team ; i < playerCount; i += getTeamCount())
            ret += tricksAchieved(i);
        return ret;
    }
    
    /**
     * The card that must be exchanged for the trump is always valid. In mode 1, when the leader's
     * and the local player's hands hold the same number of cards, only the current trick winner
     * may choose. Otherwise the forcing rules decide.
     */
    public boolean isValidCard(Card c, int mode)
    {
        if (hasToRob(c, controller.localPlayer())) return true;
        if (!super.isValidCard(c, mode)) return false;
        if (mode == 1 && trickLeader > -1 && hand(trickLeader).cardAmount() == hand(controller.localPlayer()).cardAmount())
            return trickWinner == controller.localPlayer();
        return compliesRestrictions(c, mode);
    }

    /**
     * True when c is the trump card still lying in the trump set, may be changed, and the player
     * holds its replacing card.
     */
    public boolean hasToRob(Card c, int player)
    {
        if (c != null && c == trumpCard && trumpCard != null && trumpCard.set == trump() && mayBeTrumpChanged(c) && 
            trumpReplacingCard() != null && trumpReplacingCard().set == hand(player))
            return true; 
        return false;
    }
    
    /**
     * With justRobbed set, refuses if the replacing card was among the cards just dealt. Otherwise
     * the player's team must be leading, nothing may have been thrown yet this trick, and the team
     * must have won at least one trick.
     */
    public boolean mayRob(int player, boolean justRobbed)
    {
        Card c = trumpReplacingCard();
        if (justRobbed && c != null && lastRobbed != null)
            for(int i=0;i<lastRobbed.length;i++)
                if (c == lastRobbed[i])
                    return false;
                    
        int tc = getTeamCount();        
        if (hasToRob(trumpCard, player) && trickLeader > -1 && thrown(trickLeader).isEmpty() && 
            trickLeader % tc == player % tc && 
            tricksTeam(player % tc) > 0)
            return true;
        return false;
    }    
    
    private boolean mayRobNow(boolean justRobbed)
    {
        Card c = trumpReplacingCard();
        if (c != null && c.set.owner > -1 && mayRob(c.set.owner, justRobbed))
            return true;
        return false;
    }
    
    /**
     * A trump worth points (ace, three, king, knight or jack) is replaced by the 7 of that suit,
     * any other trump by the 2.
     */
    Card trumpReplacingCard()
    {
        return trumpCard == null ? null : getCard(trumpCard.suit, cardValue(trumpCard, "score") > 0 ? 7 : 2);
    }
        
    /**
     * A card complies only if no other card in its set scores higher under the current forcing
     * heading, so lower-ranked options are rejected.
     */
    public boolean compliesRestrictions(Card card, int mode)
    {
        if (!isForced()) return true;
        
        int maxForced = -1, cardForced = -1;
        String sForced = forceLevel(mode);
        for(int i=0; i<card.set.cardAmount();i++)
        {
            int iForced;
            if ((iForced = cardValue(card.set.getCard(i), sForced)) > maxForced)
                maxForced = iForced;
            if (card.set.getCard(i) == card)
                cardForced = iForced;
        }
        if (maxForced == cardForced)
            return true;
        return false;
    }
    
    public String forceLevel(int mode) { return mode == 1 ? "asistirSalida" : "pisar"; }
    
    public void checkFromLocal(String command)
    {
        // A local ahead-of-turn canticle is stored and then sent to the others, which record it in
        // checkFromRemote.
        if (command.startsWith("w_cant"))
        {
            aheadCanticles[controller.localPlayer()] = Kit.zb(command, 6);
            controller.sendTo(controller.localPlayer(), -1, false, command);
        }
        else
        {
            Card c = deck.getCard(command);
            // Clicking the trump card early raises rob to at least 1 and announces "w_rob";
            // getForced then returns "rob".
            if (c != null && c == trump().firstCard())
            {
                setCardFlags(new Card[]{c}, 1, 0);
                rob = Math.max(rob, 1);
                controller.sendTo(controller.localPlayer(), -1, false, "w_rob");
            }
            else
                super.checkFromLocal(command);
        }        
    }

    public void checkFromRemote(int player, String command)
    {
        if (command.startsWith("w_cant"))
            aheadCanticles[player] = Kit.zb(command, 6);
        else if (command.startsWith("w_rob"))
            rob = Math.max(rob, 1);
        else
            super.checkFromRemote(player, command);
    }
        
    /**
     * Before the local turn it drops a queued card that is no longer valid. When the turn arrives
     * it runs the queued command if valid, then plays the queued card or drops it if invalid.
     */
    public void checkAhead(boolean turnArrived)
    {
        Card c = aheadCards.isEmpty() ? null : aheadCards.firstElement();
        if (!turnArrived) // is not the local player its turn
        {
            if (c != null && !isValidCard(c, 1))
                changeAhead(c);
            return;
        }

        // is local player's turn
        if (aheadCommand != null)
        {
            if (isValidCommand(aheadCommand, 0))
                checkCommand(aheadCommand);
            aheadCommand = null;
        }
        if (c != null)
        {
            if (isValidCard(c, 0))
                checkCard(c);
            else
                changeAhead(c);
        }
    }
    
    public int cardValue(Card card, String heading)
    {
        // Trick strength: trump suit adds 40, the suit led adds 20, plus rank with ace 15 and
        // three 14. A trump king is 52 and a led ace is 35.
        if (heading.equals("trick"))
            return card == null ? 0 :
                    (trumpCard != null && card.suit == trumpCard.suit ? 4 :
                    (card.suit == trickTrump ? 2 : 0)) * 10 + 
                    (card.picture == 1 ? 15 :
                     card.picture == 3 ? 14 :
                     card.picture);
        if (heading.equals("view"))
            return (trumpCard != null && card.suit == trumpCard.suit ? 100 :
                    (4 - card.suit) * 20) +
                    (card.picture == 1 ? 15 :
                     card.picture == 3 ? 14 :
                     card.picture);
        else if (heading.equals("pisar") || heading.equals("subfallar"))
            // que tipo de salida, que tipo de carta, que tipo de hilo
            return (trickLeader == turnOwner || trickWinner < 0) ? 0 : 
                    (card.suit == trickTrump ?
                        (trumpCard != null && thrown(trickWinner).firstCard().suit == trumpCard.suit && trumpCard.suit != trickTrump || cardValue(thrown(trickWinner).firstCard(), "trick") > cardValue(card, "trick") ? 3 : 4) :
                        (trumpCard != null && card.suit == trumpCard.suit ?
                            (cardValue(thrown(trickWinner).firstCard(), "trick") < cardValue(card, "trick") ? 2 : (heading.equals("subfallar") ? 1 : 0)) :
                            0));
        else if (heading.startsWith("asistir"))
            return (trickLeader != turnOwner && 
                    (trumpCard != null && card.suit == trumpCard.suit || heading.equals("asistirSalida")) &&
                    card.suit == trickTrump ? 1 : 0);
            
        else if (heading.equals("score"))
            return card.picture ==  1 ? 11 :
                   card.picture ==  3 ? 10 :
                   card.picture == 12 ? 4 :
                   card.picture == 11 ? 3 :
                   card.picture == 10 ? 2 : 0;
        return 0;
    }
    
    public boolean isForced() { return true; }
    public boolean mustStock() { return !pack().isEmpty(); }
    public boolean countLastTen() { return true; }
    
    /**
     * Each trick puts playerCount cards on the winner's table, so 12 cards with 4 players means 3
     * tricks.
     */
    public int tricksAchieved(int player) { return table(player).cardAmount() / playerCount; }

    /**
     * Gives a pending announced rob, then any announced canticle that is now allowed, then the
     * last card in hand; otherwise null, leaving the choice to the player.
     */
    public String getForced(boolean isUserRequired)
    {
        if (rob == 1)
            return "rob";
        if (aheadCanticles != null)
            for(int i=0;i<aheadCanticles.length;i++)
                if (aheadCanticles[i] > -1 && mayCant(i, aheadCanticles[i]))
                    return aheadCanticles[i] == 4 ? "tute" + i : "cant" + aheadCanticles[i];
        return hand(turnOwner).cardAmount() == 1 ? hand(turnOwner).firstCard().key : null;
    }
    
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp)
    {
        super.getScoreValue(sv, heading, team, wp);
        
        if (heading.equals("partial"))
            sv.value = detailled[team] + (detailled[team].indexOf("+") < 0 ? "" : "=" + partialScore[team]);
    }
}
