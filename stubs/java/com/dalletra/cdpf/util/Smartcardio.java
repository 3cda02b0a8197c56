/*
 * Stand-in for the SDK's PC/SC provider (com.dalletra.cdpf.util.Smartcardio), a reader driver:
 * it serves TerminalFactory "PC/SC" with simulated readers, each holding the SimulatedCard that a
 * run or test puts in (insert); with none put in, the reader list is empty.
 */
package com.dalletra.cdpf.util;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class Smartcardio extends Provider {
    private static final List<CardTerminal> READERS = new ArrayList<>();

    public Smartcardio() {
        super("Smartcardio", 1.0, "PC/SC readers (simulated)");
        put("TerminalFactory.PC/SC", Factory.class.getName());
    }

    /** Puts a card in a new reader, listed after the ones before. */
    public static synchronized void insert(SimulatedCard card) {
        READERS.add(new Reader("Simulated reader " + READERS.size(), card));
    }

    public static synchronized void removeAll() {
        READERS.clear();
    }

    public static class Factory extends TerminalFactorySpi {
        public Factory(Object params) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    // Ignores state, so even CARD_ABSENT lists every reader, whereas
                    // javax.smartcardio's list(State) returns only the readers in that state.
                    synchronized (Smartcardio.class) {
                        return new ArrayList<>(READERS);
                    }
                }

                @Override
                public boolean waitForChange(long timeout) {
                    return false;
                }
            };
        }
    }

    private static class Reader extends CardTerminal {
        private final String name;
        private final SimulatedCard card;

        Reader(String name, SimulatedCard card) {
            this.name = name;
            this.card = card;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Card connect(String protocol) {
            return new Connection(card, protocol);
        }

        @Override
        public boolean isCardPresent() {
            return true;
        }

        @Override
        public boolean waitForCardPresent(long timeout) {
            return true;
        }

        @Override
        public boolean waitForCardAbsent(long timeout) {
            return false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static class Connection extends Card {
        private final SimulatedCard card;
        private final String protocol;
        private boolean connected = true;

        Connection(SimulatedCard card, String protocol) {
            this.card = card;
            this.protocol = protocol;
        }

        @Override
        public ATR getATR() {
            return new ATR(card.atr());
        }

        @Override
        public String getProtocol() {
            return protocol;
        }

        @Override
        public CardChannel getBasicChannel() {
            final Card self = this;
            return new CardChannel() {
                @Override
                public Card getCard() {
                    return self;
                }

                @Override
                public int getChannelNumber() {
                    return 0;
                }

                @Override
                public ResponseAPDU transmit(CommandAPDU command) throws CardException {
                    // A disconnected card gives CardException here, while javax.smartcardio
                    // specifies IllegalStateException for a channel of a disconnected card.
                    if (!connected) throw new CardException("card disconnected");
                    return new ResponseAPDU(card.transmit(command.getBytes()));
                }

                @Override
                public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
                    byte[] in = new byte[command.remaining()];
                    command.get(in);
                    byte[] out = transmit(new CommandAPDU(in)).getBytes();
                    response.put(out);
                    return out.length;
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public CardChannel openLogicalChannel() throws CardException {
            throw new CardException("no logical channels");
        }

        /**
         * Takes no lock, while the javax.smartcardio contract gives this connection exclusive
         * access to the card until endExclusive.
         */
        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
            throw new CardException("no control commands");
        }

        @Override
        public void disconnect(boolean reset) {
            connected = false;
        }
    }
}
