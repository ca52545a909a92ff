/*
 * Stores MessageModel rows in Realm and returns them as detached copies. configureDatabaseProvider
 * sets the default Realm configuration, which every other method opens with getDefaultInstance, so
 * it must run first. Each method opens its own Realm, runs a query or a transaction, and closes
 * the Realm in a finally block. Writes go through executeTransaction, which commits them as a
 * whole, and most of them log a debug line through LogManager once they succeed. Reads copy
 * results out of Realm, so the returned lists stay usable after the close.
 */
package garradex.buslogic.message;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class MessageDataAccess implements IMessageDataAccess {
    private final static String TAG = MessageDataAccess.class.getSimpleName();

    // Realm configuration settings
    private static final long SCHEMA_VERSION = 1;

    /**
     * The holder class creates the singleton on the first getInstance call.
     */
    private static class Holder {
        final static MessageDataAccess INSTANCE = new MessageDataAccess();
    }

    public static MessageDataAccess getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void configureDatabaseProvider(Context context) {
        // Realm must be initialised with a context before any getDefaultInstance call.
        Realm.init(context);
        // With deleteRealmIfMigrationNeeded, a stored schema that differs from this version wipes
        // all saved messages instead of migrating them.
        RealmConfiguration config = new RealmConfiguration.Builder()
                                                         .schemaVersion(SCHEMA_VERSION)
                                                         .deleteRealmIfMigrationNeeded()
                                                         .build();
        Realm.setDefaultConfiguration(config);
    }

    // Retrieves all messages in realm
    @Override
    public List<MessageModel> getAllMessages(String sortColumn, int sortDirection) {
        List<MessageModel> list;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // A sortDirection of 0 sorts ascending; any other value sorts descending. sortColumn
            // must name a MessageModel field.
            list = realm.where(MessageModel.class).sort(sortColumn, (sortDirection == 0) ? Sort.ASCENDING : Sort.DESCENDING).findAll();
            // The Realm is closed in finally, which would invalidate managed results, so they are
            // copied into plain objects first.
            list = realm.copyFromRealm(list);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // Gets messages of specific number
    public List<MessageModel> getMessagesByContact(String phoneNumber, String sortColumn, int sortDirection) {
        List<MessageModel> list;
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            list = realm.where(MessageModel.class).equalTo(MessageModel.columnPhoneNumber, phoneNumber).sort(new String[] { sortColumn }, new Sort[] { (sortDirection == 0) ? Sort.ASCENDING : Sort.DESCENDING }).findAll();
            list = realm.copyFromRealm(list);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // Gets last message per contact
    @Override
    public List<MessageModel> getLastMessageGroupedByContact(String sortColumn, int sortDirection) {
        List<MessageModel> list = null;
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            // Sorting by phone number ascending and then by date descending makes the first row of
            // each number's group its newest message.
            list = realm.where(MessageModel.class).sort(new String[]{MessageModel.columnPhoneNumber, MessageModel.columnDateTime}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING}).findAll();

            list = realm.copyFromRealm(list);

            String lastNumber = "";
            List<MessageModel> tempList = new ArrayList<>();
            for (MessageModel msg : list) {
                // Keeps a row only when the number differs from the previous row's. For example,
                // (A, 10:05), (A, 09:00), (B, 11:00) keeps A 10:05 and B 11:00.
                if (lastNumber.equals("") || !lastNumber.equalsIgnoreCase(msg.getPhoneNumber())) {
                    lastNumber = msg.getPhoneNumber();
                    tempList.add(msg);
                }
            }

            list = tempList;

            // sorting by date
            Collections.sort(list, new MessageComparator());
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        return list;
    }


    @Override
    public void removeMessage(final MessageModel msg) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // messageID is the primary key, so this deletes at most one row; an unknown id
                    // deletes nothing.
                    realm.where(MessageModel.class)
                            .equalTo(MessageModel.columnMessageId, msg.getMessageID())
                            .findAll().deleteAllFromRealm();
                }
            });
            // If the transaction throws, executeTransaction cancels it and rethrows, so this
            // success line is skipped.
            LogManager.getInstance().
                    log(LogLevel.DEBUG, TAG, "removeMessage success");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateMessageStatus(final int msgid, final int status, final boolean read) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // An id that is not stored gives null, and the update quietly does nothing.
                    MessageModel tmpMsg = realm.where(MessageModel.class)
                            .equalTo(MessageModel.columnMessageId, msgid).findFirst();

                    if (tmpMsg != null) {
                        tmpMsg.setStatus(status);
                        tmpMsg.setRead(read);
                    }
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "updateMessageStatus success");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void clearDatabase() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "clearDatabase called");
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deletes every MessageModel row in one transaction.
                    realm.where(MessageModel.class)
                            .findAll().deleteAllFromRealm();
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "removed all messages");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void removeMessagesByNumber(final String number) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Removes every message whose phone number exactly equals the one given.
                    realm.where(MessageModel.class)
                            .equalTo(MessageModel.columnPhoneNumber, number)
                            .findAll().deleteAllFromRealm();
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "removeMessagesByNumber success");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void markConversationRead(final String number, final boolean read) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Sets the read flag on every stored message for the number; changes to
                    // managed objects inside the transaction are saved on commit.
                    RealmResults<MessageModel> oMessages = realm.where(MessageModel.class)
                            .equalTo(MessageModel.columnPhoneNumber, number)
                            .findAll();
                    for (MessageModel oMsg : oMessages) {
                        oMsg.setRead(read);
                    }
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "removeMessagesByNumber success");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    // Remove message
    public void removeMessage(final int msgid) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(MessageModel.class)
                         .equalTo(MessageModel.columnMessageId, msgid)
                         .findAll().deleteAllFromRealm();
                }
            });
            LogManager.getInstance().
                    log(LogLevel.DEBUG, TAG, "removeMessage success for id: " + msgid);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void addMessage(final MessageModel msg) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Inserts the message, or overwrites the stored row with the same messageID.
                    // The passed object itself stays unmanaged.
                    realm.copyToRealmOrUpdate(msg);
                }
            });

            LogManager.getInstance().
                    log(LogLevel.DEBUG, TAG, "addMessage success, id: " + msg.getMessageID() +
                            ", status: " + msg.getStatus() + ", text: " + msg.getMessageText());
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateMessage(final MessageModel msg) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Same upsert as addMessage: a message with a new id is inserted rather than
                    // rejected.
                    realm.copyToRealmOrUpdate(msg);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Replaces the whole store with the given list. The delete and the insert share one
     * transaction, so either both commit or neither does. Within the list, a later message with a
     * duplicate id overwrites an earlier one.
     */
    public void updateLocalMessages(final ArrayList<MessageModel> messages) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(MessageModel.class)
                            .findAll().deleteAllFromRealm();
                    realm.copyToRealmOrUpdate(messages);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

}
