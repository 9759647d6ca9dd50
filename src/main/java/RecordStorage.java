import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStorage {

    private static RecordStore recordStore;

    private static boolean recordStoreExists = false;

    private static String recordStoreInfo;

    private RecordStorage() {
    }

    // загрузка записи
    private static void openStore() {
        try {
            // открытие хранилища записей игры (создаётся, если его нет)
            recordStore = RecordStore.openRecordStore("", true);

            if (recordStoreExists) {
                // если данные уже загружены, выходим
                return;
            } else if (recordStore.getNumRecords() == 0) // иначе если число записей равно нулю
            {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);

                    byte[] rec = null;

                    try {
                        recordStoreInfo = "";

                        // запись строки в поток вывода в формате UTF-8
                        dos.writeUTF(recordStoreInfo);

                        // получаем массив байтов вывода и закрываем поток
                        rec = baos.toByteArray();
                        dos.close();

                    } catch (IOException ioe) {
                        System.out.println(ioe);
                        throw new RecordStoreException();
                    }

                    // добавление результатов в базу
                    recordStore.addRecord(rec, 0, rec.length);
                } catch (RecordStoreException rse) {
                    closeStore();
                    System.out.println(rse);
                }
            } else {
                // читаем содержимое из базы
                byte[] rec = null;
                ByteArrayInputStream bais;
                DataInputStream dis;
                if ((rec = recordStore.getRecord(1)) != null) {
                    try {
                        // чтение записи в поток ввода с помощью конструктора
                        bais = new ByteArrayInputStream(rec);
                        dis = new DataInputStream(bais);

                        // чтение записи из потока и закрытие потока
                        recordStoreInfo = dis.readUTF();
                        dis.close();

                        // если запись совпадает с исходной строкой
                        if (recordStoreInfo.equals("")) {
                            recordStoreInfo = "";

                            // сохранение исходной записи
                            save(recordStoreInfo);
                        }
                    } catch (IOException ioe) {
                    }
                }
            }

            recordStoreExists = true;
        } catch (RecordStoreException rse) {
            System.out.println(rse);
        }
    }
    
    
    //запись закрыта
    private static void closeStore() {
        if (recordStore != null) {
            try {
                // закрытие записи
                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
            }

            recordStore = null;
        }
    }

    // сохранение информации игрока
    static void save(String record) {
        try {
            byte[] rec = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                DataOutputStream dos = new DataOutputStream(baos);

                dos.writeUTF(record);

                rec = baos.toByteArray();

                // закрытие потока вывода
                dos.close();
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }

            // устанавливаем запись исходя из условий

            // если хранилище не открыто
            if (recordStore == null) {
                // открываем запись
                openStore(); // начало записи
                if (recordStore != null) {
                    recordStore.setRecord(1, rec, 0, rec.length);
                }

                closeStore();
            } else {
                // а если хранилище уже открыто, то перезаписываем запись
                recordStore.setRecord(1, rec, 0, rec.length);

            }
        } catch (RecordStoreException rse) {
        }

        // установка значения
        recordStoreInfo = record;
    }

    // загрузка записи
    static String load() {
        if (!recordStoreExists) {
            // загрузка базы
            openStore();
            // закрытие хранилища
            closeStore();
        }

        return recordStoreInfo;
    }
}
