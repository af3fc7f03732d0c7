-- Schema of the Monopoly game server (MariaDB, MySQL dialect).
-- Every column has a default, so the statements in the code run as written.
CREATE DATABASE IF NOT EXISTS `monopoly` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
USE `monopoly`;

CREATE TABLE IF NOT EXISTS `user` (
  `uid` INT NOT NULL AUTO_INCREMENT,
  `login` VARCHAR(191) NOT NULL DEFAULT '',
  `password` VARCHAR(255) NOT NULL DEFAULT '',
  `email` VARCHAR(255) NOT NULL DEFAULT '',
  `name` VARCHAR(255) NOT NULL DEFAULT '',
  `gender` VARCHAR(16) NOT NULL DEFAULT '',
  `photo_url` VARCHAR(1024) NOT NULL DEFAULT '',
  `money_real` INT NOT NULL DEFAULT 0,
  `money_game` INT NOT NULL DEFAULT 0,
  `money_earn` INT NOT NULL DEFAULT 0,
  `level` INT NOT NULL DEFAULT 0,
  `currentExp` INT NOT NULL DEFAULT 0,
  `expToLevel` INT NOT NULL DEFAULT 0,
  `energy` INT NOT NULL DEFAULT 0,
  `energyMax` INT NOT NULL DEFAULT 2,
  `lastEnergyRegenTime` BIGINT NOT NULL DEFAULT 0,
  `rankMoneyGame` INT NOT NULL DEFAULT 0,
  `rankWinRate` INT NOT NULL DEFAULT 0,
  `rankWeeklyWinRate` INT NOT NULL DEFAULT 0,
  `chat_ban_time` BIGINT NOT NULL DEFAULT 0,
  `ban_time` BIGINT NOT NULL DEFAULT 0,
  `rightsLevel` INT NOT NULL DEFAULT 0,
  `vipBonusExpiredDate` BIGINT NOT NULL DEFAULT 0,
  `mafiaBonusExpiredDate` BIGINT NOT NULL DEFAULT 0,
  `bonusBonusExpiredDate` BIGINT NOT NULL DEFAULT 0,
  `dailyBonusLastReceivedDate` BIGINT NOT NULL DEFAULT 0,
  `lastVisitDate` BIGINT NOT NULL DEFAULT 0,
  `winCount` INT NOT NULL DEFAULT 0,
  `drawCount` INT NOT NULL DEFAULT 0,
  `loseCount` INT NOT NULL DEFAULT 0,
  `leaveCount` INT NOT NULL DEFAULT 0,
  `gamesPlayed` INT NOT NULL DEFAULT 0,
  `dayLoginIn` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`uid`),
  UNIQUE KEY `login` (`login`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `friends` (
  `uid` INT NOT NULL DEFAULT 0,
  `friendId` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`uid`, `friendId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `games` (
  `uid` INT NOT NULL AUTO_INCREMENT,
  `startTime` BIGINT NOT NULL DEFAULT 0,
  `endTime` BIGINT NOT NULL DEFAULT 0,
  `stakeType` INT NOT NULL DEFAULT 0,
  `stake` INT NOT NULL DEFAULT 0,
  `size` INT NOT NULL DEFAULT 0,
  `playersIds` VARCHAR(255) NOT NULL DEFAULT '',
  `player0` INT NOT NULL DEFAULT 0,
  `player1` INT NOT NULL DEFAULT 0,
  `player2` INT NOT NULL DEFAULT 0,
  `player3` INT NOT NULL DEFAULT 0,
  `player4` INT NOT NULL DEFAULT 0,
  `winner` INT NOT NULL DEFAULT 0,
  `isDraw` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`uid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `messages` (
  `uid` INT NOT NULL AUTO_INCREMENT,
  `date` BIGINT NOT NULL DEFAULT 0,
  `senderId` INT NOT NULL DEFAULT 0,
  `receiverId` INT NOT NULL DEFAULT 0,
  `message` TEXT NOT NULL DEFAULT '',
  `readed` INT NOT NULL DEFAULT 0,
  `mark_delete` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`uid`),
  KEY `receiverId` (`receiverId`),
  KEY `senderId` (`senderId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `purchases` (
  `uid` INT NOT NULL AUTO_INCREMENT,
  `order_call_back` TEXT NOT NULL DEFAULT '',
  `paymentId` BIGINT NOT NULL DEFAULT 0,
  `completed` INT NOT NULL DEFAULT 0,
  `order_details` TEXT NOT NULL DEFAULT '',
  `date` BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (`uid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `presents` (
  `presentId` INT NOT NULL AUTO_INCREMENT,
  `price` INT NOT NULL DEFAULT 0,
  `senderId` INT NOT NULL DEFAULT 0,
  `receiverId` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`presentId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
