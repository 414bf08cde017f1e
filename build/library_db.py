"""Writes src/main/assets/library.db, the bundled database: every table as ORMLite 5.1 declares the
app's entities (and RoboSpice's cache), the Language rows of the supported languages (ar, en, fa),
the clip times of the voiced sample book's verses (id = the verse's reference id, seconds into
book-1500_chapter-1501.mp3, no bookId so the voice build leaves them alone),
user_version = R.integer.DATABASE_VERSION. Run from the project root: python3 build/library_db.py"""
import os, sqlite3
DB = 'src/main/assets/library.db'
SCHEMA = """
CREATE TABLE `Book` (`id` INTEGER , `name` VARCHAR , `is_active` SMALLINT , `language_key` VARCHAR , `brief` VARCHAR , `has_text_content` SMALLINT , `main_category_id` INTEGER , `is_collection` SMALLINT , `parent_collection_book_id` INTEGER , `original_related_book_id` INTEGER , `updated_date` BIGINT , `content_updated_date` BIGINT , `image_url` VARCHAR , `pdf_url` VARCHAR , `is_text_downloaded` SMALLINT , `is_favorite` SMALLINT , PRIMARY KEY (`id`) );
CREATE TABLE `BooksCategories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `book_id` INTEGER , `category_id` INTEGER , UNIQUE (`book_id`,`category_id`) );
CREATE TABLE `BookPerson` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `book_id` INTEGER , `person_id` INTEGER , `person_rule_id` INTEGER , UNIQUE (`book_id`,`person_id`,`person_rule_id`) );
CREATE TABLE `Category` (`id` INTEGER , `level` INTEGER , `parent_id` INTEGER , `priority` INTEGER , PRIMARY KEY (`id`) );
CREATE TABLE `CategoryLanguage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `category_id` INTEGER , `language_key` VARCHAR , `name` VARCHAR , UNIQUE (`category_id`,`language_key`) );
CREATE TABLE `Person` (`id` INTEGER , `image_url` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `PersonLanguage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `person_id` INTEGER , `name` VARCHAR , `brief` VARCHAR , `language_key` VARCHAR , UNIQUE (`person_id`,`language_key`) );
CREATE TABLE `Language` (`id` INTEGER , `key` VARCHAR , `name` VARCHAR , `writing_direction` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `News` (`id` INTEGER , `active` INTEGER , `feature` VARCHAR , `title` VARCHAR , `addedDate` BIGINT , `updateDate` BIGINT , `body` VARCHAR , `imageFile` VARCHAR , `place` INTEGER , `language` VARCHAR , `short` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `Content` (`webId` INTEGER , `parentId` INTEGER , `bookId` INTEGER , `title` VARCHAR , `content` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `active` VARCHAR , `order` INTEGER , `language` VARCHAR , `typeId` INTEGER );
CREATE TABLE `VoiceReference` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `bookId` INTEGER , `contentType` VARCHAR , `contentId` INTEGER , `content` VARCHAR , `referenceId` INTEGER , `startTime` DOUBLE PRECISION , `endTime` DOUBLE PRECISION , `start` INTEGER , `end` INTEGER );
CREATE TABLE `Reference` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `bookId` INTEGER , `contentType` VARCHAR , `contentId` INTEGER , `content` VARCHAR , `referenceId` INTEGER );
CREATE TABLE `ResponseData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT );
CREATE TABLE `cacheentry` (`cacheKey` VARCHAR , `resultClassName` VARCHAR , `timestamp` BIGINT , `resultIdString` VARCHAR , `resultIdChar` CHAR , `resultIdByte` TINYINT , `resultIdShort` SMALLINT , `resultIdInteger` INTEGER , `resultIdLong` BIGINT , `resultIdFloat` FLOAT , `resultIdDouble` DOUBLE PRECISION , PRIMARY KEY (`cacheKey`) );
"""
LANGUAGES = [(0, 'ar', 'العربية', 'rtl'), (1, 'en', 'English', 'ltr'), (2, 'fa', 'فارسی', 'rtl')]
VOICE_TIMES = [(1, 'c', 1501, 1, 0.1, 0.5), (2, 'c', 1501, 2, 0.5, 1.0)]
if os.path.exists(DB):
    os.remove(DB)
db = sqlite3.connect(DB)
db.executescript(SCHEMA)
db.executemany('INSERT INTO `Language` VALUES (?, ?, ?, ?)', LANGUAGES)
db.executemany('INSERT INTO `VoiceReference` (`id`, `contentType`, `contentId`, `referenceId`, `startTime`, `endTime`)'
               ' VALUES (?, ?, ?, ?, ?, ?)', VOICE_TIMES)
db.execute('PRAGMA user_version = 1')
db.commit()
db.execute('VACUUM')
db.close()
